/*
 * Runs city searches through CityInfoManager and turns the answers into CitySearchResult entries
 * for a SearchResultListener. executeSearch keeps the returned handle in pendingSearch, and
 * beforeSearch and recycle cancel that handle.
 */
package app.data;

import android.content.Context;

import com.jalteren.android.app.search.CitySearchResult;
import com.jalteren.android.app.search.SearchResult;
import com.jalteren.sdk.CityInfoManager;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.LocationMatchJalteren;
import app.model.Listener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CitySearchProvider extends LocationSearchBase {
    public final CityInfoManager cityInfoManager;
    public ICancellable pendingSearch;

    public CitySearchProvider(Context context, Listener eventBus, CityInfoManager cityInfoManager) {
        super(context, eventBus);
        this.cityInfoManager = cityInfoManager;
    }

    @Override
    public void executeSearch(String query, GeoPoint point, final SearchResultListener listener) {
        CityInfoManager.CitySearchOptions request = new CityInfoManager.CitySearchOptions(query);
        // The given point is passed as the search center as is.
        request.setCenter(point);

        this.pendingSearch =
                cityInfoManager.citySearch(request, new CityInfoManager.CitySearchResponseListener() {
                    @Override
                    public void onResult(List<LocationMatchJalteren> result) {
                        // A null or empty answer is reported as an empty list, not as an error, so
                        // the listener gets either onResults or onFailure.
                        if (result == null || result.size() == 0) {
                            listener.onResults(Collections.<SearchResult>emptyList());
                            return;
                        }

                        List<SearchResult> searchResults = new ArrayList<>(result.size());
                        // Keeps the order of the matches, one result per match.
                        for (int i = 0, c = result.size(); i < c; i++) {
                            searchResults.add(CitySearchResult.fromLocationMatch(result.get(i)));
                        }

                        listener.onResults(searchResults);
                    }

                    @Override
                    public void onError(com.jalteren.sdk.Error error) {
                        listener.onFailure(error);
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
