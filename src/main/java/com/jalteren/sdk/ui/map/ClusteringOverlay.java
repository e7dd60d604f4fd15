/*
 * Shows a list of data items on a Google Map as clustered markers through the android-maps-utils
 * ClusterManager. Camera moves enter through onCameraChange, which runs the overlay filter when
 * the center has moved far enough and then either restarts the LoaderManager load or redraws from
 * the items already held. updateOverlay filters those items, maps each to a cluster item through
 * an LRU cache keyed by hashCode, keeps at most itemSizeRestriction of them nearest the camera
 * center, and passes them to updateClusters, which adds only those inside the request box.
 * onMapReady must run first, since it creates clusterManager and clusterRenderer, and
 * updateOverlay returns early while they are null; recycle clears the markers and drops them.
 */
package com.jalteren.sdk.ui.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.jalteren.sdk.ISearchManager;
import com.jalteren.sdk.ui.map.clustering.DefaultClusterRenderer;
import com.jalteren.sdk.ui.map.clustering.DefaultClusteringAlgorithm;
import com.jalteren.sdk.utils.CollectionUtils;

import androidx.collection.LruCache;
import androidx.loader.app.LoaderManager;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ClusteringOverlay<TDataItem extends Parcelable, TClusterItem extends ClusteredMapItem<TDataItem>, TManager>
        extends AbstractOverlay<TDataItem, TManager> {

    public static final Logger LOG = LoggerFactory.getLogger(ClusteringOverlay.class);

    /**
     * The keys carry the runtime subclass's simple name, so two different overlay subclasses can
     * save into one Bundle without overwriting each other's values.
     */
    public final String clickableKey = getClass().getSimpleName() + ":clickable";
    public final String lastRequestBoxKey = getClass().getSimpleName() + ":last_requested_box";
    public final String lastUpdateTsKey = getClass().getSimpleName() + ":last_update_ts";
    public final OverlayFilter overlayFilter;
    public DefaultClusteringAlgorithm<TClusterItem> clusteringAlgorithm;
    public ClusterManager<TClusterItem> clusterManager;
    public List<TClusterItem> clusterItems;
    public DefaultClusterRenderer<TClusterItem> clusterRenderer;
    public ClusterClickListener<TClusterItem> clusterClickListener;
    public boolean showOnAllZoomLevels;
    public boolean clickable = true;
    /**
     * Integer.MIN_VALUE marks that no size limit has been received yet; updateForLocation then
     * always runs the filter, and updateOverlay treats any value of 0 or below as "draw nothing".
     */
    public int itemSizeRestriction = Integer.MIN_VALUE;
    public LatLng lastRequestCenter;
    /**
     * Holds up to 200 entries keyed by the data item's hashCode, so the same cluster item object
     * is reused across redraws and bringToFront can find the marker of an item drawn earlier;
     * items with equal hashCode share one entry.
     */
    public LruCache<Integer, TClusterItem> clusterCache = new LruCache<>(200);
    public CameraPosition lastCameraPosition;

    public ClusteringOverlay(MarkerOverlayFragment fragment, LoaderManager loaderManager,
            TManager markerConfigurator, ExecutorService executorService, ISearchManager searchManager) {
        super(fragment, loaderManager, markerConfigurator, executorService);
        overlayFilter = new OverlayFilter(this, getItemSizeResolver(), searchManager);
        clusteringAlgorithm = new DefaultClusteringAlgorithm<TClusterItem>();
    }

    public TClusterItem bringToFront(TDataItem markerItem) {
        if (markerItem == null) {
            return null;
        }

        // Returns null when the item was never drawn or its entry has been evicted from the cache.
        TClusterItem item = clusterCache.get((markerItem.hashCode()));
        if (item == null) {
            return null;
        }

        // The renderer gives no marker for an item that currently sits inside a cluster, so the
        // info window is shown only for items drawn on their own.
        Marker overlayItem = clusterRenderer.getMarker(item);
        if (overlayItem != null) {
            overlayItem.showInfoWindow();
        }
        return item;
    }

    @Override
    public boolean loadData(boolean forceReload) {
        // ensure map is ready
        if (!fragment.isMapReady() || fragment.generateRequestBox(1) == null) {
            LOG.debug("MapFragment is not ready. Ignoring refresh request for {}",
                    getClass().getSimpleName());
        } else if (fragment.isFragmentInactive()) {
            LOG.debug("MapFragment is getting removed from activity. Do not request Overlay Markers for {}",
                    getClass().getSimpleName());
        } else if (!this.refreshAllowed || !this.enabled) {
            LOG.debug("{} cant be refreshed because [isRefreshAllowed: {}, isOverlayEnabled: {}]",
                    getClass().getSimpleName(), this.refreshAllowed, this.enabled);
        } else {
            Float zoomLevel = fragment.getCurrentZoomLevel();
            if (!this.showOnAllZoomLevels && (zoomLevel == null || !isOverlayVisibleAtZoomLevel(zoomLevel))) {
                LOG.debug("Overlay should not be visible at at current zoom level: {}", zoomLevel);
                return false;
            }

            LOG.debug("Refresh Overlay Markers for {}", getClass().getSimpleName());
            // An overlay that was off during every camera move has never run its filter.
            if (lastRequestCenter == null) updateForLocation(fragment.getCameraPosition());
            // A reload is needed when forced, when the current request box no longer lies wholly
            // inside the last stored bounding box, or when no items have been loaded yet;
            // otherwise the held items are redrawn.
            boolean shouldScheduleReload = forceReload || isRequestBoxChanged() || items == null;
            if (shouldScheduleReload) {
                // Destroying first makes initLoader start a fresh load, because initLoader on a
                // live loader id would reuse its existing result.
                loaderManager.destroyLoader(getLoaderId());
                loaderManager.initLoader(getLoaderId(), null, this);
            } else {
                updateOverlay(items);
            }
            return true;
        }
        return false;
    }

    public abstract TClusterItem createClusterItem(TDataItem sourceItem);

    /**
     * The stored clusterItems is the unfiltered list, while only items inside boundingBox go to
     * the ClusterManager; the manager is cleared first, so items from the previous draw do not
     * remain.
     */
    public final void updateClusters(List<TClusterItem> clusterItems, final com.google.maps.android.geometry.Bounds boundingBox) {
        // onItemsUpdated fires only when the list differs by equals from the previous one, so
        // redrawing the same list does not notify subclasses again.
        if (!clusterItems.equals(this.clusterItems)) {
            List<TDataItem> modifiedList = CollectionUtils.map(clusterItems, new CollectionUtils.IFunction<TClusterItem, TDataItem>() {
                @Override
                public TDataItem apply(TClusterItem item) {
                    return item.getModel();
                }
            });
            onItemsUpdated(modifiedList);
        }
        this.clusterItems = clusterItems;
        clusterManager.clearItems();
        List<TClusterItem> filtered = CollectionUtils.filter(clusterItems, new CollectionUtils.IPredicate<TClusterItem>() {
            @Override
            public boolean apply(TClusterItem item) {
                return isItemInBox(boundingBox, item);
            }
        });
        clusterManager.addItems(filtered);
        clusterManager.cluster();
    }

    @Override
    public void itemSizeRestrictionReceived(int size) {
        // The redraw runs only when the limit changes; passing the current value again does
        // nothing.
        boolean hasChanged = itemSizeRestriction != size;
        itemSizeRestriction = size;
        if (hasChanged) {
            updateOverlay(items);
        }
    }

    public boolean isRequestBoxChanged() {
        if (!fragment.isMapReady()) {
            return false;
        }

        com.google.maps.android.geometry.Bounds requestBox = fragment.generateRequestBox(1);
        // True when no box has been stored, no request box can be made, or the current request box
        // is not fully contained in the stored one; false whenever the map is not ready.
        return this.boundingBox == null || requestBox == null || !this.boundingBox.contains(requestBox);
    }

    public boolean isItemInBox(com.google.maps.android.geometry.Bounds boundingBox, TClusterItem item) {
        // Bounds uses x as longitude and y as latitude; items without a position are never drawn.
        return item.getPosition() != null && boundingBox.contains(item.getPosition().longitude, item.getPosition().latitude);
    }

    public final void updateForLocation(LatLng location) {
        // re-run the filter only when the center moved more than 15000 from the last request
        // or no size restriction has been received yet
        boolean isLocationChanged = lastRequestCenter == null || (com.google.maps.android.SphericalUtil.computeDistanceBetween(lastRequestCenter, location) > 15000);
        if (isLocationChanged || itemSizeRestriction == Integer.MIN_VALUE) {
            overlayFilter.execute(location);
            lastRequestCenter = location;
        } else {
            itemSizeRestrictionReceived(itemSizeRestriction);
        }
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (this.clusterManager == null) return;
        // Lets the ClusterManager recluster for the new camera before this overlay decides what to
        // draw.
        this.clusterManager.onCameraIdle();

        boolean overlayVisibleAtZoomLevel = showOnAllZoomLevels || isOverlayVisibleAtZoomLevel(position.zoom);

        if (this.enabled && overlayVisibleAtZoomLevel) {
            updateForLocation(position.target);
        }

        // With the overlay disabled or refresh blocked, the held items are redrawn; updateOverlay
        // clears all markers when the overlay is disabled.
        if (!this.enabled || !this.refreshAllowed) {
            updateOverlay(items);
        } else {
            if (!overlayVisibleAtZoomLevel) {
                // At a zoom level where the overlay is hidden, its markers are removed at once,
                // without waiting for a load.
                this.clusterManager.clearItems();
                this.clusterManager.cluster();
            } else {
                this.loadData(false);
            }
        }
        // Kept so updateOverlay can fall back to this zoom when the fragment reports none.
        lastCameraPosition = position;
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        LOG.debug("onMapReady for {}", getClass().getSimpleName());
        com.google.maps.android.MarkerManager markerManager = fragment.getMarkerManager();
        // Builds the ClusterManager only once and only when the fragment already has a
        // MarkerManager; later calls leave the existing manager in place.
        if (clusterManager == null && markerManager != null) {
            clusterManager = new ClusterManager<TClusterItem>(getHostContext(), googleMap, markerManager);
            // The algorithm goes in before setRenderer starts the first clustering in the background,
            // which unlocks the algorithm that stands when it ends.
            clusterManager.setAlgorithm(new com.google.maps.android.clustering.algo.PreCachingAlgorithmDecorator<>(clusteringAlgorithm));
            clusterRenderer = createClusterRenderer(getHostContext(), googleMap, clusterManager);
            clusterManager.setRenderer(clusterRenderer);
            // Click listeners could not be set before the manager existed, because setClickable
            // returns early while it is null, so the stored flag is applied here.
            setClickable(clickable);
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        if (clusterCache != null) {
            clusterCache.evictAll();
            clusterCache = null;
        }
        overlayFilter.recycle();

        if (clusterManager != null) {
            // Clearing and reclustering before the references are dropped removes this overlay's
            // markers from the map.
            clusterManager.clearItems();
            clusterManager.cluster();
            clusterManager = null;
            clusterRenderer = null;
            clusterClickListener = null;
            clusteringAlgorithm = null;
        }


        clusterItems = null;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        refreshNotifier.setLastUpdateTime(savedInstanceState.getLong(lastUpdateTsKey));
        // When nothing was saved, the subclass's default from isClickableByDefault is used.
        clickable = savedInstanceState.getBoolean(clickableKey, isClickableByDefault());

        double[] doubleArray = savedInstanceState.getDoubleArray(lastRequestBoxKey);
        if (doubleArray != null) {
            // The array holds minX, maxX, minY, maxY, the order saveState writes them in.
            boundingBox = new com.google.maps.android.geometry.Bounds(doubleArray[0], doubleArray[1], doubleArray[2], doubleArray[3]);
        }
    }

    @Override
    public void saveState(Bundle outState) {
        outState.putLong(lastUpdateTsKey, refreshNotifier.getLastUpdateTime());
        outState.putBoolean(clickableKey, clickable);

        if (boundingBox != null) {
            double[] doubleBoundingBox = new double[] {
                    boundingBox.minX, boundingBox.maxX, boundingBox.minY, boundingBox.maxY
            };
            outState.putDoubleArray(lastRequestBoxKey, doubleBoundingBox);
        }
    }

    public abstract DefaultClusterRenderer<TClusterItem> createClusterRenderer(Context hostContext,
            com.google.android.gms.maps.GoogleMap googleMap, ClusterManager<TClusterItem> clusterManager);

    public boolean isClickableByDefault() {
        return true;
    }

    public void setClickable(boolean isClickable) {
        clickable = isClickable;
        if (clusterManager == null) {
            return;
        }
        // Setting null listeners turns click handling off for both single items and clusters.
        clusterManager.setOnClusterItemClickListener(isClickable ? clusterClickListener : null);
        clusterManager.setOnClusterClickListener(clickable ? clusterClickListener : null);
    }

    public void setClusteringEnabled(boolean isEnabled) {
        clusteringAlgorithm.setClusteringEnabled(isEnabled);
        if (clusterManager == null) {
            return;
        }
        // Reclusters at once so the changed setting shows without waiting for a camera move.
        clusterManager.cluster();
    }

    public void setShownOnAllZoomLevels(boolean shownOnAllZoomLevels) {
        this.showOnAllZoomLevels = shownOnAllZoomLevels;
    }

    public void onItemsUpdated(List<TDataItem> newItems) {
        // by default do nothing
    }


    @Override
    public void updateOverlay(List<TDataItem> itemList) {
        // The items are stored before any early return, so a later redraw, for example after
        // onMapReady or a new size limit, still has them.
        items = itemList;
        final com.google.maps.android.geometry.Bounds boundingBox = fragment.generateRequestBox(2);

        if (!fragment.isMapReady() || boundingBox == null || clusterManager == null) {
            return;
        }
        Float zoomLevel = fragment.getCurrentZoomLevel();
        if (zoomLevel == null && lastCameraPosition != null) {
            zoomLevel = lastCameraPosition.zoom;
        }
        if (zoomLevel == null) {
            return;
        }
        boolean overlayVisibleAtZoomLevel = showOnAllZoomLevels || isOverlayVisibleAtZoomLevel(zoomLevel);
        // An empty list through updateClusters removes every marker of this overlay.
        if (!overlayVisibleAtZoomLevel || !enabled) {
            updateClusters(Collections.<TClusterItem>emptyList(), boundingBox);
            return;
        }

        if (items == null || items.isEmpty() || itemSizeRestriction <= 0) {
            updateClusters(Collections.<TClusterItem>emptyList(), boundingBox);
            return;
        }
        final LatLng center = fragment.getCameraPosition();
        List<TDataItem> filteredList = CollectionUtils.filter(itemList,
                createItemFilter(center));
        if (filteredList.isEmpty()) {
            updateClusters(Collections.<TClusterItem>emptyList(), boundingBox);
            return;
        }

        List<TClusterItem> clusters = new ArrayList<>();

        for (TDataItem item : filteredList) {
            // A new cluster item is created only on a cache miss, so an item seen before keeps the
            // same cluster item object.
            TClusterItem cluster = clusterCache.get(item.hashCode());
            if (cluster == null) {
                cluster = createClusterItem(item);
                clusterCache.put(item.hashCode(), cluster);
            }
            clusters.add(cluster);
        }

        // if there more clusters then allowed - trim
        if (itemSizeRestriction < (clusters.size())) {
            Collections.sort(clusters, new Comparator<TClusterItem>() {
                @Override
                public int compare(TClusterItem lhs, TClusterItem rhs) {
                    double lhsDistance = com.google.maps.android.SphericalUtil.computeDistanceBetween(lhs.getPosition(), center);
                    double rhsDistance = com.google.maps.android.SphericalUtil.computeDistanceBetween(rhs.getPosition(), center);

                    return lhsDistance < rhsDistance ? -1 : lhsDistance > rhsDistance ? 1 : 0;
                }
            });

            clusters = clusters.subList(0, itemSizeRestriction);
        }

        updateClusters(clusters, boundingBox);
    }

    public class ClusterClickHandler implements ClusterClickListener<TClusterItem> {

        public OnMarkerOverlayItemClickListener<TDataItem> listener;

        public ClusterClickHandler(OnMarkerOverlayItemClickListener<TDataItem> listener) {
            this.listener = listener;
        }

        @Override
        public boolean onClusterItemClick(TClusterItem defaultCluster) {
            boolean isHandled = false;
            if (listener != null) {
                List<TDataItem> typedListOfItems = new ArrayList<>();
                typedListOfItems.add(defaultCluster.getModel());
                isHandled = listener.onOverlayItemClick(typedListOfItems, defaultCluster.getPosition());
            }
            if (!isHandled) {
                fragment.animateToLocation(defaultCluster.getPosition(), null, null, null);
            }
            return true;
        }

        @Override
        public boolean onClusterClick(com.google.maps.android.clustering.Cluster<TClusterItem> cluster) {
            // All items of the cluster go to the listener together with the cluster's position; an
            // unhandled click moves the camera to that position.
            boolean isHandled = false;
            if (listener != null) {
                List<TDataItem> typedListOfItems = new ArrayList<>();
                for (TClusterItem clusterItem : cluster.getItems()) {
                    typedListOfItems.add(clusterItem.getModel());
                }
                isHandled = listener.onOverlayItemClick(typedListOfItems, cluster.getPosition());
            }
            if (!isHandled) {
                fragment.animateToLocation(cluster.getPosition(), null, null, null);
            }
            return true;
        }
    }

    /**
     * Combines both ClusterManager click interfaces, so setClickable can register one object for
     * item clicks and cluster clicks alike.
     */
    public interface ClusterClickListener<T extends ClusterItem>
            extends ClusterManager.OnClusterItemClickListener<T>, ClusterManager.OnClusterClickListener<T> {
    }
}
