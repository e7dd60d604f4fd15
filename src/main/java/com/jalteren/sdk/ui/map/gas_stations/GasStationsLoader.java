/*
 * Fetches the gas stations inside the current map bounds from GasStationManager and hands them to
 * the base loader. onForceLoad builds a box request and runs it on the executor, with this loader
 * as the response listener. onResult or onError then clears pendingRequest and delivers the list,
 * or null on failure.
 */
package com.jalteren.sdk.ui.map.gas_stations;

import android.content.Context;

import com.jalteren.sdk.GasStationManager;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.model.GasStation;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.ui.map.AbstractAreaLimitedLoader;
import com.jalteren.sdk.ui.util.NetworkTask;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class GasStationsLoader extends AbstractAreaLimitedLoader<GasStation, GasStationManager> implements GasStationManager.IGasStationsResponseListener {

    /**
     * The overlay returns this same id from getLoaderId, which lets the loader manager match the
     * overlay to this loader.
     */
    public static final int loaderId = GasStationsLoader.class.hashCode();

    @Override
    public void onReset() {
        super.onReset();
    }

    public GasStationsLoader(Context context, GasStationManager limitedInterface, ExecutorService executor) {
        super(context, limitedInterface, executor);
    }

    @Override
    public void onError(com.jalteren.sdk.Error error) {
        logger.error("Unable to load gas stations: " + error.getErrorMessage());
        pendingRequest = null;
        deliverResult(null);
    }

    @Override
    public void onForceLoad() {

        super.onForceLoad();
        // The request corners pair maxY with minX and minY with maxX. For bounds with x from 10 to
        // 12 and y from 50 to 52, the points are (52, 10) and (50, 12).
        if(canLoad()){

            final GasStationManager.GasStationsBoxOptions boxOptions = new GasStationManager.GasStationsBoxOptions(
                    new GeoPoint(bounds.maxY, bounds.minX),
                    new GeoPoint(bounds.minY, bounds.maxX));

            executeTask(new NetworkTask() {

                @Override
                public ICancellable runTask() {
                    return manager.getGasStationsInBox(boxOptions, GasStationsLoader.this);
                }

            });
        }
    }

    @Override
    public void onResult(List<GasStation> result) {
        logger.debug("Gas stations load succeeded: " + result.size());
        pendingRequest = null;
        deliverResult(result);
    }

}
