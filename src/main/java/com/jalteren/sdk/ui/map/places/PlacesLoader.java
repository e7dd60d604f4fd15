/*
 * Loads the user's saved locations in the background for the places overlay. A forced load, when
 * canLoad allows it, runs a network task that asks the locations manager for saved locations with
 * this loader as the response listener. The answer arrives through onResult or onError. Both clear
 * pendingRequest so no request counts as in flight, then deliver either the list or null.
 */
package com.jalteren.sdk.ui.map.places;

import android.content.Context;

import com.jalteren.sdk.Error;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.LocationsManager;
import com.jalteren.sdk.model.SavedLocation;
import com.jalteren.sdk.ui.map.AbstractLoader;
import com.jalteren.sdk.ui.util.NetworkTask;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class PlacesLoader extends AbstractLoader<SavedLocation, LocationsManager> implements
        LocationsManager.IGetSavedLocationsResponseListener {
    /**
     * Identifies this loader to the loader manager; the class object's hash is fixed within one
     * process.
     */
    public static final int LOADER_ID = PlacesLoader.class.hashCode();

    public PlacesLoader(Context context, LocationsManager locationsManager, ExecutorService executorService) {
        super(context, locationsManager, executorService);
    }

    @Override
    public void cancelRequest() {
        super.cancelRequest();
    }

    /**
     * Failure callback
     */
    @Override
    public void onError(Error error) {
        logger.error("Unable to load places: " + error.getErrorMessage());

        pendingRequest = null;

        // Delivering null tells consumers the load failed, rather than leaving them waiting.
        deliverResult(null);
    }

    @Override
    public void onForceLoad() {
        super.onForceLoad();
        if (canLoad()) {
            executeTask(new NetworkTask() {
                @Override
                public ICancellable runTask() {
                    return manager.getSavedLocations(null, PlacesLoader.this);
                }
            });
        }
    }

    @Override
    public void onResult(List<SavedLocation> result) {
        // The result must not be null here, since size() is called before it is delivered.
        logger.debug("Places/Locations load succeeded: " + result.size());

        pendingRequest = null;

        deliverResult(result);
    }
}
