/*
 * Loads traffic cameras for the current map bounds: a forced load builds a box query from the
 * bounds, runs it as a network task, and the loader itself receives the callback. Both the success
 * and error paths clear pendingRequest and deliver a result, with null standing for a failed load.
 */
package com.jalteren.sdk.ui.map.traffic_cameras;

import android.content.Context;

import com.jalteren.sdk.CameraManager;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.model.Camera;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.ui.map.AbstractAreaLimitedLoader;
import com.jalteren.sdk.ui.util.NetworkTask;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class TrafficCamerasLoader extends AbstractAreaLimitedLoader<Camera, CameraManager> implements CameraManager.IGetCamerasResponseListener {
    /**
     * Derived from the class's hash code, so every instance and the overlay share one loader id.
     */
    public static final int loaderId = TrafficCamerasLoader.class.hashCode();

    public TrafficCamerasLoader(Context context, CameraManager cameraManager, ExecutorService executorService) {
        super(context, cameraManager, executorService);
    }

    @Override
    public void onError(com.jalteren.sdk.Error error) {
        logger.error("Unable to load Traffic Cameras: " + error.getErrorMessage());
        this.pendingRequest = null;
        deliverResult(null);
    }

    @Override
    public void onForceLoad() {
        super.onForceLoad();
        // When canLoad() is false no request is started and this method delivers no result.
        if (canLoad()) {
            // The box is given by the corner built from (maxY, minX) and the opposite corner built
            // from (minY, maxX) of the stored bounds.
            CameraManager.CamerasInBoxOptions camerasInBoxOptions = new CameraManager.CamerasInBoxOptions(new GeoPoint(this.bounds.maxY, this.bounds.minX), new GeoPoint(this.bounds.minY, this.bounds.maxX));
            camerasInBoxOptions.setOutOfServiceCamerasExcluded(true);
            executeTask(new NetworkTask() {
                @Override
                public ICancellable runTask() {
                    return TrafficCamerasLoader.this.manager.getCamerasInBox(camerasInBoxOptions, TrafficCamerasLoader.this);
                }
            });
        }
    }

    @Override
    public void onReset() {
        super.onReset();
    }

    @Override
    public void onResult(List<Camera> list) {
        logger.debug("Traffic Cameras load succeeded: " + list.size());
        this.pendingRequest = null;
        deliverResult(list);
    }
}
