/*
 * Shows saved locations as map markers through the shared clustering overlay, turning clustering
 * off once the map is ready so each place keeps its own marker. The overlay supplies the loader
 * ID, a PlacesLoader for the data, one ClusteredPlace per location, and a PlacesRenderer whose
 * icon size follows smallIcons. Zoom visibility and the refresh interval both come from the
 * locations manager. A click on a place records it as selectedPlace, shrinks any previously
 * enlarged marker and, with large icons, enlarges the clicked one. The selection survives state
 * saving through a Bundle entry.
 */
package com.jalteren.sdk.ui.map.places;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.sdk.ISearchManager;
import com.jalteren.sdk.LocationsManager;
import com.jalteren.sdk.model.SavedLocation;
import com.jalteren.sdk.ui.map.AbstractLoader;
import com.jalteren.sdk.ui.map.AbstractOverlay;
import com.jalteren.sdk.ui.map.ClusteringOverlay;
import com.jalteren.sdk.ui.map.MarkerOverlayFragment;

import androidx.loader.app.LoaderManager;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class PlacesOverlay extends ClusteringOverlay<SavedLocation, ClusteredPlace, LocationsManager> {

    public static final String KEY_LAST_CLUSTER_ITEM = PlacesOverlay.class.getSimpleName() + ":last_cluster_item_clicked";
    /**
     * Assigned only in createClusterRenderer, so it stays null until the cluster machinery has
     * asked for a renderer.
     */
    public PlacesRenderer renderer;
    public ClusteredPlace selectedPlace;
    /**
     * Fixed at construction and handed to the renderer; when true, clicked markers are not
     * enlarged.
     */
    public final boolean smallIcons;

    public interface IOnPlaceClicked {
        /**
         * Raised when the user clicks on a clustered place map item.
         * @param savedLocations the list of locations associated with the clicked map item
         * @param position map position of the map item
         * @return true if this callback consumes the click
         */
        boolean onPlaceClicked(List<SavedLocation> savedLocations, LatLng position);
    }

    @Override
    public long getRefreshInterval() {
        return manager.getConfiguration().getRefreshInterval();
    }

    public PlacesOverlay(MarkerOverlayFragment fragment, LoaderManager loaderManager,
                         LocationsManager model, ExecutorService workerExecutorService, boolean smallIcons, ISearchManager searchManager) {
        super(fragment, loaderManager, model, workerExecutorService, searchManager);
        this.smallIcons = smallIcons;
    }

    @Override
    public int getLoaderId() {
        return PlacesLoader.LOADER_ID;
    }

    @Override
    public boolean isOverlayVisibleAtZoomLevel(float zoomLevel) {
        return manager.showPlaces(zoomLevel);
    }

    @Override
    public ClusteredPlace createClusterItem(SavedLocation markerOverlayItem) {
        return new ClusteredPlace(markerOverlayItem);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // Called after the superclass setup, so it overrides whatever clustering state that setup
        // chose.
        setClusteringEnabled(false);
    }

    @Override
    public AbstractLoader<SavedLocation, LocationsManager> createLoader(Context context, LocationsManager manager,
                                                                        ExecutorService workerExecutorService) {
        return new PlacesLoader(context, manager, workerExecutorService);
    }

    @Override
    public PlacesRenderer createClusterRenderer(Context context, GoogleMap map, com.google.maps.android.clustering.ClusterManager<ClusteredPlace> clusterManager) {
        // Kept so click handling and resetSelectedPlaceMarker can resize markers later.
        renderer = new PlacesRenderer(context, map, clusterManager, smallIcons);
        return renderer;
    }

    public void resetSelectedPlaceMarker() {
        // The renderer may not exist yet if the map was never ready, hence the null check.
        if (null != renderer) {
            renderer.resetClusterPlace();
        }
        selectedPlace = null;
    }

    @Override
    public void restoreState(Bundle state) {
        super.restoreState(state);
        // A missing key yields null and clears the selection; this restores only the field, not
        // the marker's enlarged icon.
        selectedPlace = state.getParcelable(KEY_LAST_CLUSTER_ITEM);
    }

    @Override
    public void saveState(Bundle state) {
        super.saveState(state);
        state.putParcelable(KEY_LAST_CLUSTER_ITEM, selectedPlace);
    }

    public void setOnPlaceClickedListener(final IOnPlaceClicked listener) {
        // A null listener removes click handling altogether instead of installing a handler with
        // nothing to call.
        clusterClickListener = listener == null ? null : new ClusterClickHandler(
                new AbstractOverlay.OnMarkerOverlayItemClickListener<SavedLocation>() {
                    @Override
                    public boolean onOverlayItemClick(List<SavedLocation> locations, LatLng position) {
                        return listener.onPlaceClicked(locations, position);
                    }
                }) {
            @Override
            public boolean onClusterItemClick(ClusteredPlace item) {
                // The listener runs first, and its consumed flag is what gets returned, whatever
                // resizing follows.
                boolean eventConsumed = super.onClusterItemClick(item);
                selectedPlace = item;
                // Shrinks the previous selection before enlarging the new one, so at most one
                // marker is large; this assumes the renderer has been created.
                renderer.resetClusterPlace();
                if (!smallIcons) {
                    renderer.enlargeClusterPlace(item);
                }
                return eventConsumed;
            }
        };
    }

}
