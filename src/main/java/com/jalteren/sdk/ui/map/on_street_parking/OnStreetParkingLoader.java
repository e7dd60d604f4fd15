/*
 * Fetches the parking blocks inside the map's current bounding box from ParkingManager and hands
 * them to the loader framework. onForceLoad builds box options and runs the request as a
 * NetworkTask on the shared executor. The loader passes itself as the response listener, so
 * onResult or onError ends every request. Both callbacks clear pendingRequest and then deliver a
 * result: the block list on success, or null on failure.
 */
package com.jalteren.sdk.ui.map.on_street_parking;

import android.content.Context;

import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.ParkingManager;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.ParkingBlock;
import com.jalteren.sdk.model.ParkingInfo;
import com.jalteren.sdk.ui.map.AbstractLoader;
import com.jalteren.sdk.ui.util.NetworkTask;

import java.util.concurrent.ExecutorService;

public class OnStreetParkingLoader extends
        AbstractLoader<ParkingBlock, ParkingManager> implements
        ParkingManager.IParkingInfoResponseListener {

    /**
     * Class.hashCode is an identity hash, so the id stays fixed while the process runs but can
     * differ between runs.
     */
    public static final int loaderId = OnStreetParkingLoader.class.hashCode();

    public OnStreetParkingLoader(final Context context,
            final ParkingManager manager, ExecutorService pool) {
        super(context, manager, pool);
    }

    @Override
    public void onStopLoading() {
        super.onStopLoading();
    }

    @Override
    public void onError(com.jalteren.sdk.Error error) {
        logger.error("Unable to load parking info: " + error.getErrorMessage());
        pendingRequest = null;
        // Delivering null, not an empty list, tells consumers that the load failed rather than
        // that no blocks were found.
        deliverResult(null);
    }

    @Override
    public void onForceLoad() {
        super.onForceLoad();

        // The superclass has already run its force-load steps, so skipping here just leaves no
        // request in flight.
        if (!canLoad()) {
            return;
        }

        // bounds x is longitude, y is latitude
        final GeoPoint geoBoxMin = new GeoPoint(bounds.minY,
                bounds.minX);
        final GeoPoint geoBoxMax = new GeoPoint(bounds.maxY,
                bounds.maxX);

        final ParkingManager.ParkingBoxOptions options = new ParkingManager.ParkingBoxOptions(geoBoxMin,
                geoBoxMax);
        options.setOutputFields(255);

        options.setParkingType(2);

        // runTask hands back the request's ICancellable, so the task framework can cancel the call
        // if the loader stops.
        executeTask(new NetworkTask() {

            @Override
            public ICancellable runTask() {
                return OnStreetParkingLoader.this.manager.getParkingInfoInBox(
                        options, OnStreetParkingLoader.this);
            }

        });
    }

    @Override
    public void onResult(ParkingInfo result) {
        logger.debug("Parking info load succeeded: " + result.getParkingBlocks().size());
        pendingRequest = null;
        // Delivers the block list exactly as the manager returned it. The debug line above already
        // assumes the list is not null.
        deliverResult(result.getParkingBlocks());
    }

}
