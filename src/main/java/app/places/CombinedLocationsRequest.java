/*
 * Combines saved and learned places into one result. start asks the manager for both lists, and
 * each adapter listener stores its list and counts down. The caller's listener then gets the saved
 * places followed by the learned places, once both have arrived.
 */
package app.places;

import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.model.LearnedLocation;
import com.jalteren.sdk.model.Location;
import com.jalteren.sdk.model.SavedLocation;

import java.util.ArrayList;
import java.util.List;

class CombinedLocationsRequest implements ICancellable {

    SavedLocationsManager.LocationsListener listener;
    /**
     * Number of sources still pending; it starts at 2 and reaches 0 only after both onResult
     * calls.
     */
    int remaining;
    boolean cancelled;

    List<SavedLocation> savedResults;
    List<LearnedLocation> learnedResults;
    /**
     * Handles of the two fetches; an entry is null when that list was served from the cache.
     */
    List<ICancellable> operation;

    final boolean forceRefresh;
    final SavedLocationsManager manager;

    public CombinedLocationsRequest(SavedLocationsManager bind, SavedLocationsManager.LocationsListener listener, boolean forceRefresh) {
        manager = bind;
        this.listener = listener;
        this.forceRefresh = forceRefresh;
        this.remaining = 2;

        this.savedResults = new ArrayList<>();
        this.learnedResults = new ArrayList<>();
    }


    @Override
    public void cancel() {
        // This flag makes the adapters drop any results that arrive after cancelling.
        cancelled = true;
        for (ICancellable request : operation) {
            if (request != null) {
                request.cancel();
            }
        }
    }

    // Delivers the combined list once both saved and learned results have arrived.
    final void deliverIfComplete(SavedLocationsManager.LocationsListener listener) {
        if (--remaining == 0) {
            List<Location> complete = new ArrayList<>();
            complete.addAll(savedResults);
            complete.addAll(learnedResults);
            listener.onResult(complete);
        }
    }

    public ICancellable start() {
        operation = new ArrayList<>();
        operation.add(manager.fetchSavedLocations(new SavedLocationsListener(this), forceRefresh));
        operation.add(manager.fetchLearnedLocations(new LearnedLocationsListener(this), forceRefresh));

        return this;
    }
}
