/*
 * Binds traffic cameras into the generic clustering overlay by supplying its camera-specific
 * pieces: the renderer, the item wrapper, the loader and its id. Refresh timing and zoom
 * visibility come from the camera manager, and camera clicks are adapted to the generic cluster
 * click handler.
 */
package com.jalteren.sdk.ui.map.traffic_cameras;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.sdk.CameraManager;
import com.jalteren.sdk.ISearchManager;
import com.jalteren.sdk.model.Camera;
import com.jalteren.sdk.ui.map.AbstractLoader;
import com.jalteren.sdk.ui.map.AbstractOverlay;
import com.jalteren.sdk.ui.map.ClusteringOverlay;
import com.jalteren.sdk.ui.map.MarkerOverlayFragment;

import androidx.loader.app.LoaderManager;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class TrafficCamerasOverlay extends ClusteringOverlay<Camera, ClusteredCamera, CameraManager> implements LoaderManager.LoaderCallbacks<List<Camera>> {

    /**
     * Receives the cameras under a tapped marker or cluster together with its position; the
     * returned boolean is passed back unchanged as the generic click result.
     */
    public interface IOnTrafficCameraClickListener {
        boolean onTrafficCameraClicked(List<Camera> list, LatLng latLng);
    }

    public TrafficCamerasOverlay(MarkerOverlayFragment markerOverlayFragment, LoaderManager loaderManager, CameraManager cameraManager, ExecutorService executorService, ISearchManager searchManager) {
        super(markerOverlayFragment, loaderManager, cameraManager, executorService, searchManager);
    }

    @Override
    public TrafficCameraRenderer createClusterRenderer(Context context, GoogleMap map, com.google.maps.android.clustering.ClusterManager<ClusteredCamera> clusterManager) {
        return new TrafficCameraRenderer(context, map, clusterManager);
    }

    @Override
    public ClusteredCamera createClusterItem(Camera camera) {
        return new ClusteredCamera(camera);
    }

    @Override
    public AbstractLoader<Camera, CameraManager> createLoader(Context context, CameraManager cameraManager, ExecutorService executorService) {
        return new TrafficCamerasLoader(context, cameraManager, executorService);
    }

    @Override
    public int getLoaderId() {
        // Shares the loader's static id, so the overlay and the loader refer to one loader slot.
        return TrafficCamerasLoader.loaderId;
    }

    @Override
    public long getRefreshInterval() {
        return this.manager.getConfiguration().getRefreshListInterval();
    }

    @Override
    public boolean isOverlayVisibleAtZoomLevel(float zoomLevel) {
        // Visibility is decided by the camera manager for the given zoom, not by a threshold held
        // here.
        return this.manager.showCameras(zoomLevel);
    }

    public void setOnCameraClickListener(final IOnTrafficCameraClickListener listener) {
        // Passing null clears the click handler; otherwise the listener is wrapped in a generic
        // item click listener and then in a cluster click handler.
        this.clusterClickListener = listener == null ? null : new ClusteringOverlay.ClusterClickHandler(new AbstractOverlay.OnMarkerOverlayItemClickListener<Camera>() {
            @Override
            public boolean onOverlayItemClick(List<Camera> list, LatLng latLng) {
                return listener.onTrafficCameraClicked(list, latLng);
            }
        });
    }
}
