/*
 * Fetches parking lots inside the loaded map bounds from ParkingManager and hands them to the
 * loader framework. onForceLoad starts a box request through executeTask, with the loader itself
 * as listener. onResult or onError then clears pendingRequest and delivers either the lot list or
 * null.
 */
package com.jalteren.sdk.ui.map.parking;

import android.content.Context;

import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.ParkingManager;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.ParkingInfo;
import com.jalteren.sdk.model.ParkingLot;
import com.jalteren.sdk.ui.map.AbstractLoader;
import com.jalteren.sdk.ui.util.NetworkTask;

import java.util.concurrent.ExecutorService;

public class ParkingLotsLoader extends AbstractLoader<ParkingLot, ParkingManager> implements ParkingManager.IParkingInfoResponseListener {

    /**
     * Shared with ParkingLotsOverlay.getLoaderId. It comes from the class hashCode, so it is
     * stable within one process.
     */
    public static final int loaderId = ParkingLotsLoader.class.hashCode();

    public ParkingLotsLoader(final Context context, final ParkingManager manager, final ExecutorService requestExecutor) {
        super(context, manager, requestExecutor);
    }

    @Override
    public void onStartLoading() {
        super.onStartLoading();
    }

    // ParkingManager.IParkingInfoResponseListener
    @Override
    public void onError(final com.jalteren.sdk.Error error) {
        // Delivering null lets the consumer finish the load without lots.
        logger.error("Unable to load parking lots: " + error.getErrorMessage());
        pendingRequest = null;
        deliverResult(null);
    }

    @Override
    public void onForceLoad() {
        super.onForceLoad();

        // No request is made when canLoad is false. The box has one corner from maxY and minX and
        // the opposite corner from minY and maxX, with the Y value passed first.
        if (canLoad()) {
            final ParkingManager.ParkingBoxOptions options
                    = new ParkingManager.ParkingBoxOptions(
                    new GeoPoint(bounds.maxY, bounds.minX),
                    new GeoPoint(bounds.minY, bounds.maxX));
            options.setOutputFields(255);
            executeTask(new NetworkTask() {
                @Override
                public ICancellable runTask() {
                    return manager.getParkingInfoInBox(options, ParkingLotsLoader.this);
                }
            });
        }
    }

    @Override
    public void onResult(final ParkingInfo parkingInfo) {
        pendingRequest = null;
        deliverResult(parkingInfo.getParkingLots());
    }
}
