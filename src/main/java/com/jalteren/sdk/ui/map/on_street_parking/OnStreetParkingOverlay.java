/*
 * Shows on-street parking blocks on a map as individual markers, with clustering turned off, plus
 * a tile overlay that onItemsUpdated fills with the loaded blocks. Data comes from
 * OnStreetParkingLoader, and the overlay is visible only within the combined zoom range of the
 * marker and segment settings. Selections made before the renderer first finishes drawing are
 * stored in pendingSelections. A one-shot rendering-complete listener then posts a task to the
 * handler that marks the renderer ready, replays those selections and redraws. recycle releases
 * the tile overlay.
 */
package com.jalteren.sdk.ui.map.on_street_parking;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.sdk.ISearchManager;
import com.jalteren.sdk.ParkingManager;
import com.jalteren.sdk.config.ParkingConfig;
import com.jalteren.sdk.model.ParkingBlock;
import com.jalteren.sdk.ui.map.AbstractLoader;
import com.jalteren.sdk.ui.map.AbstractOverlay;
import com.jalteren.sdk.ui.map.AbstractRenderer;
import com.jalteren.sdk.ui.map.ClusteringOverlay;
import com.jalteren.sdk.ui.map.MarkerOverlayFragment;
import com.jalteren.sdk.utils.CollectionUtils;

import androidx.loader.app.LoaderManager;

import com.google.android.gms.maps.GoogleMap;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class OnStreetParkingOverlay extends
        ClusteringOverlay<ParkingBlock, ClusteredOnStreetParking, ParkingManager> {

    /**
     * Created in onMapReady and nulled in recycle. Until the map is ready, item updates are
     * dropped.
     */
    public OnStreetParkingTileOverlay tileOverlay;
    public OnStreetParkingMarkerRenderer markerRenderer;
    /**
     * Set only on the handler, after the renderer's first rendering completes. While it is false,
     * selectItem queues the block instead.
     */
    public boolean rendererReady;

    public final Set<ParkingBlock> pendingSelections = Collections
            .synchronizedSet(new HashSet<ParkingBlock>());

    public final boolean limitDistance;
    public final boolean miniMarkers;

    /**
     * Widest range covering both kinds of display. Example: marker levels 16 to 19 and segment
     * levels 14 to 20 give a range of 14 to 20.
     */
    public final int minZoom;
    public final int maxZoom;

    /**
     * Create OnStreetParkingOverlay for the specified fragment and loader manager.
     */
    public OnStreetParkingOverlay(MarkerOverlayFragment overlayFragment,
            LoaderManager loaderManager, ParkingManager manager, ExecutorService pool,
            boolean limitDistance, boolean miniMarkers,
            ISearchManager cancellationManager) {
        super(overlayFragment, loaderManager, manager, pool, cancellationManager);
        this.limitDistance = limitDistance;
        this.miniMarkers = miniMarkers;
        ParkingConfig configuration = manager.getConfiguration();
        minZoom = Math.min(configuration.getOnStreetMarkerMinZoomLevel(),
                configuration.getOnStreetSegmentMinZoomLevel());
        maxZoom = Math.max(configuration.getOnStreetMarkerMaxZoomLevel(),
                configuration.getOnStreetSegmentMaxZoomLevel());
    }

    /**
     * Ignores the camera target and keeps only blocks that report parking as available.
     */
    @Override
    public CollectionUtils.IPredicate<ParkingBlock> createItemFilter(LatLng cameraTarget) {
        return new CollectionUtils.IPredicate<ParkingBlock>() {
            @Override
            public boolean apply(ParkingBlock input) {
                return input.isParkingAvailable();
            }
        };
    }

    @Override
    public long getRefreshInterval() {
        return manager.getConfiguration().getRefreshListInterval();
    }

    @Override
    public int getLoaderId() {
        return OnStreetParkingLoader.loaderId;
    }

    @Override
    public void onItemsUpdated(List<ParkingBlock> items) {
        if (tileOverlay == null) {
            return;
        }
        tileOverlay.displayParking(items);
    }

    @Override
    public boolean isOverlayVisibleAtZoomLevel(float zoomLevel) {
        return zoomLevel >= minZoom && zoomLevel <= maxZoom;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        setClusteringEnabled(false);
        tileOverlay = new OnStreetParkingTileOverlay(getHostContext(), map);
    }

    @Override
    public ClusteredOnStreetParking createClusterItem(ParkingBlock item) {
        return new ClusteredOnStreetParking(item);
    }

    @Override
    public void recycle() {
        if (tileOverlay != null) {
            tileOverlay.release();
            tileOverlay = null;
        }
        super.recycle();
    }

    /**
     * Clears the queued selections as well as the drawn ones, so a later first rendering does not
     * bring back selections that were reset.
     */
    public void resetSelectedItems() {
        pendingSelections.clear();
        if (markerRenderer != null) {
            markerRenderer.resetSelectedItems();
        }
    }

    @Override
    public AbstractLoader<ParkingBlock, ParkingManager> createLoader(
            Context context, ParkingManager manager, ExecutorService pool) {
        return new OnStreetParkingLoader(context, manager, pool);
    }

    /**
     * bringToFront returns the block's map item, which the renderer then marks as selected and
     * removes so that it is redrawn with the selected icon.
     */
    public void selectItem(final ParkingBlock item) {
        if (!rendererReady) {
            pendingSelections.add(item);
            return;
        }
        final ClusteredOnStreetParking clusteredItem = bringToFront(item);
        markerRenderer.selectItem(clusteredItem);
    }

    public interface IOnParkingBlockClickListener {

        /**
         * Called when a parking block marker has been clicked
         *
         * @return True if the listener has consumed the marker click.
         */
        boolean onParkingBlockClicked(final List<ParkingBlock> parkingBlock,
                final LatLng center);
    }

    /**
     * Passing null clears the handler, so marker clicks no longer reach any listener.
     */
    public void setOnClickListener(final IOnParkingBlockClickListener listener) {
        if (listener == null) {
            clusterClickListener = null;
        } else {
            clusterClickListener = new ClusteringOverlay.ClusterClickHandler(
                    new AbstractOverlay.OnMarkerOverlayItemClickListener<ParkingBlock>() {
                        @Override
                        public boolean onOverlayItemClick(List<ParkingBlock> items,
                                LatLng position) {
                            return listener.onParkingBlockClicked(items, position);
                        }
                    });
        }
    }

    @Override
    public OnStreetParkingMarkerRenderer createClusterRenderer(Context context, GoogleMap map,
            com.google.maps.android.clustering.ClusterManager<ClusteredOnStreetParking> clusterer) {
        // limitDistance turns into a 250 m radius for full-size icons. The value -1 disables
        // distance-based mini icons.
        markerRenderer = new OnStreetParkingMarkerRenderer(context, map,
                clusterer, miniMarkers, limitDistance ? 250 : -1);
        markerRenderer
                .setOnRenderingCompleteListener(new AbstractRenderer.IOnRenderingComplete() {
                    @Override
                    public void onRenderingComplete() {
                        AbstractRenderer renderer = OnStreetParkingOverlay.this.markerRenderer;
                        if (renderer == null) {
                            return;
                        }
                        // The listener unregisters itself, so the replay below runs only once.
                        renderer.setOnRenderingCompleteListener(null);
                        // Without a handler the queued selections stay pending and rendererReady
                        // stays false.
                        if (OnStreetParkingOverlay.this.handler == null) {
                            return;
                        }
                        OnStreetParkingOverlay.this.handler
                                .post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Because rendererReady is set first, each replayed
                                        // selectItem call goes straight to the renderer and does
                                        // not add to pendingSelections while the loop is reading
                                        // it.
                                        rendererReady = true;
                                        if (pendingSelections.size() > 0) {
                                            for (ParkingBlock pendingItem : pendingSelections) {
                                                selectItem(pendingItem);
                                            }
                                            updateOverlay(OnStreetParkingOverlay.this.items);
                                            pendingSelections.clear();
                                        }
                                    }
                                });
                    }
                });
        return markerRenderer;
    }

    /**
     * A block counts as inside the box if its center, its from point or its to point is inside.
     * Bounds.contains takes x as longitude and y as latitude.
     */
    @Override
    public boolean isItemInBox(com.google.maps.android.geometry.Bounds mapBox,
            ClusteredOnStreetParking item) {
        ParkingBlock blockModel = item.getModel();
        return super.isItemInBox(mapBox, item)
                || (blockModel.getFromPoint() != null && mapBox.contains(blockModel
                .getFromPoint().getLongitude(), blockModel.getFromPoint()
                .getLatitude()))
                || (blockModel.getToPoint() != null && mapBox.contains(blockModel
                .getToPoint().getLongitude(), blockModel.getToPoint()
                .getLatitude()));
    }

}
