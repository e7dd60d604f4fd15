/*
 * Runs a nearby search around a point through PlacesSearchManager. Each Google match becomes a
 * NearbySearchResult carrying its straight-line distance from that point. The handle of the latest
 * search is kept so that beforeSearch and recycle can cancel it.
 */
package app.data;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.search.LocationMatchGoogle;
import com.jalteren.android.app.search.NearbySearchResult;
import com.jalteren.android.app.search.SearchResult;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.ISearchManager;
import com.jalteren.sdk.model.GeoPoint;
import app.model.Listener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NearbySearchProvider extends LocationSearchBase {

    public final PlacesSearchManager placesClient;

    public ICancellable pendingSearch;

    public NearbySearchProvider(Context context, Listener eventBus, PlacesSearchManager placesClient) {
        super(context, eventBus);
        this.placesClient = placesClient;
    }

    @Override
    public void executeSearch(String query, final GeoPoint point, final SearchResultListener listener) {
        PlacesSearchManager.CenterSearchOptions options = new PlacesSearchManager.CenterSearchOptions(query, point);

        pendingSearch = placesClient.searchNearby(options, new ISearchManager.ISearchResponseListener<LocationMatchGoogle>() {
            @Override
            public void onError(com.jalteren.sdk.Error error) {
                listener.onFailure(error);
            }

            @Override
            public void onResult(List<LocationMatchGoogle> result) {
                // A null or empty answer is reported as an empty list, not as a failure.
                if (result == null || result.size() == 0) {
                    listener.onResults(Collections.<SearchResult>emptyList());
                    return;
                }

                // One float buffer is reused for every result. Location.distanceBetween writes the
                // distance in meters into its first slot.
                float[] distanceResult = new float[1];
                List<SearchResult> searchResults = new ArrayList<>(result.size());
                for (int i = 0; i < result.size(); i++) {
                    NearbySearchResult searchResult = NearbySearchResult.fromLocationMatch(result.get(i));
                    searchResults.add(searchResult);

                    // Results without a route point keep whatever distance NearbySearchResult
                    // starts with. Results that have one need a non-null search point, because its
                    // coordinates are read here.
                    if (searchResult.getRoutePoint() != null) {
                        LatLng routePoint = searchResult.getRoutePoint();
                        Location.distanceBetween(point.getLatitude(), point.getLongitude(), routePoint.latitude, routePoint.longitude, distanceResult);

                        searchResult.setDistance(distanceResult[0]);
                    }
                }

                listener.onResults(searchResults);
            }
        });
    }

    @Override
    public void beforeSearch() {
        if (pendingSearch != null) {
            pendingSearch.cancel();
        }
    }

    @Override
    public void recycle() {
        beforeSearch();
    }
}
