/*
 * Adapter that feeds the saved-places response into a CombinedLocationsRequest; results that
 * arrive after cancel are dropped.
 */
package app.places;

import com.jalteren.sdk.Error;
import com.jalteren.sdk.LocationsManager;
import com.jalteren.sdk.model.SavedLocation;

import java.util.List;

class SavedLocationsListener implements LocationsManager.IGetSavedLocationsResponseListener{
    CombinedLocationsRequest request;


    public SavedLocationsListener(CombinedLocationsRequest request) {
        this.request = request;
    }

    @Override
    public void onResult(List<SavedLocation> data) {
        if (request.cancelled) {
            return;
        }

        // Replaces the request's list and decrements its counter; when the learned list is already
        // in, this call delivers the combined result.
        request.savedResults = data;
        request.deliverIfComplete(request.listener);
    }

    @Override
    public void onError(Error error) {
        request.listener.onError(error);
    }
}
