/*
 * Adapter that feeds the learned-places response into a CombinedLocationsRequest, storing the list
 * and counting down its pending sources.
 */
package app.places;

import com.jalteren.sdk.Error;
import com.jalteren.sdk.LocationsManager;
import com.jalteren.sdk.model.LearnedLocation;

import java.util.List;

class LearnedLocationsListener implements LocationsManager.IGetLearnedLocationsListener {

    CombinedLocationsRequest request;

    public LearnedLocationsListener(CombinedLocationsRequest request) {
        this.request = request;
    }

    @Override
    public void onResult(List<LearnedLocation> data) {
        if (request.cancelled) {
            return;
        }
        request.learnedResults = data;
        request.deliverIfComplete(request.listener);
    }

    @Override
    public void onError(Error error) {
        // Errors skip the countdown, so the combined onResult is not delivered.
        request.listener.onError(error);
    }
}
