/*
 * Turns Google Places autocomplete predictions into AutocompleteSearchResult entries for a
 * SearchResultListener. Each search registers a placeholder handle in pendingRequests.
 * beforeSearch and recycle cancel all of them, and both callbacks check their own handle before
 * reporting.
 */
package app.data;

import android.content.Context;

import com.google.android.libraries.places.api.model.AutocompletePrediction;
import app.model.Listener;
import com.jalteren.android.app.search.AutocompleteSearchResult;
import com.jalteren.android.app.search.SearchResult;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.utils.CollectionUtils;
import app.util.CancellableRegistry;

import java.util.Collections;
import java.util.List;

/**
 * Fetches a list of search results based on GooglePlaces autocomplete
 */
public class PlacesAutocompleteProvider extends LocationSearchBase {
    public final PlacesSearchManager placesClient;
    public final CancellableRegistry pendingRequests;

    public PlacesAutocompleteProvider(Context context, Listener eventBus, PlacesSearchManager placesClient) {
        super(context, eventBus);
        this.placesClient = placesClient;
        this.pendingRequests = new CancellableRegistry();
    }

    @Override
    public void beforeSearch() {
        this.pendingRequests.cancelAll();
    }

    @Override
    public void executeSearch(String query, GeoPoint point, final SearchResultListener listener) {
        // Queries shorter than three characters get an empty list right away and send no request.
        // For example, "ab" returns nothing, while "abc" is sent.
        if (query.length() < 3) {
            listener.onResults(Collections.<SearchResult>emptyList());
            return;
        }

        PlacesSearchManager.AutocompleteOptions options = new PlacesSearchManager.AutocompleteOptions(query, point);

        // Sets the radius to 5000 meters, 5 times 1000, around the given point.
        options.setRadiusMeters(5 * 1000);

        // Cancelling the handle takes it out of pendingRequests, and the answer of this request is
        // then dropped, so an older search cannot overwrite a newer one.
        final ICancellable request = new ICancellable() {
            @Override
            public void cancel() {
            }
        };
        pendingRequests.add(request);

        placesClient.autocomplete(options, new PlacesSearchManager.AutocompleteListener() {
            @Override
            public void onResult(List<AutocompletePrediction> result) {
                if (!pendingRequests.isRunning(request)) {
                    return;
                }
                // An empty prediction list is reported as an empty result list.
                if (result.isEmpty()) {
                    listener.onResults(Collections.<SearchResult>emptyList());
                    return;
                }

                // Maps every prediction, in order, to one search result.
                List<SearchResult> results = CollectionUtils.map(result, new CollectionUtils.IFunction<AutocompletePrediction, SearchResult>() {
                    @Override
                    public SearchResult apply(AutocompletePrediction prediction) {
                        return AutocompleteSearchResult.fromPrediction(prediction);
                    }
                });

                listener.onResults(results);
            }

            @Override
            public void onError(com.jalteren.sdk.Error error) {
                // The error of a cancelled search is dropped as well, so a failure from an older
                // search never reaches the listener.
                if (!pendingRequests.isRunning(request)) {
                    return;
                }
                listener.onFailure(error);
            }
        });
    }

    @Override
    public void recycle() {
        beforeSearch();
    }
}
