package com.jalteren.lib.location.picker;

import android.content.Context;
import android.text.TextUtils;

import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.location.InternalLocationsDataAdapter;
import com.jalteren.lib.search.ISearchable;
import com.jalteren.lib.search.ISearchableCallback;
import com.jalteren.lib.search.PlaceSearchResult;
import com.jalteren.lib.search.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches the user's saved places (the local copy) by name and address, ignoring case. Results
 * are reported before query returns.
 */
public class PlacesSearchable implements ISearchable {

    private final Context context;
    private ISearchableCallback callback;

    public PlacesSearchable(Context context) {
        this.context = context;
    }

    @Override
    public void setOnCompleteListener(ISearchableCallback callback) {
        this.callback = callback;
    }

    @Override
    public void query(String query) throws Exception {
        List<SearchResult> results = new ArrayList<SearchResult>();
        String term = query == null ? "" : query.toLowerCase(Locale.getDefault());
        for (LocationEntity location : new InternalLocationsDataAdapter(context).getAll()) {
            if (contains(location.getLocationName(), term) || contains(location.getAddress(), term)) {
                results.add(new PlaceSearchResult(location.getLocationName(), location.getAddress(),
                        location.getLatitude(), location.getLongitude(), location.getLocationId()));
            }
        }
        if (callback != null) {
            callback.onSearchResult(results);
        }
    }

    private static boolean contains(String text, String term) {
        return !TextUtils.isEmpty(text) && text.toLowerCase(Locale.getDefault()).contains(term);
    }
}
