/*
 * Base for location searches that share one final entry point, search. It runs the beforeSearch
 * hook, answers an empty or null query with an empty list, and otherwise passes the query, a
 * center point and the listener to the subclass's executeSearch. When the given center fails
 * GeoPoint.isValid, the last known device location is used instead. Results and failures come back
 * through SearchResultListener.
 */
package app.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalteren.android.app.search.SearchResult;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.ui.location.LocationSource;

import app.model.Listener;

import java.util.Collections;
import java.util.List;

public abstract class LocationSearchBase implements Recyclable {

    public final Context context;

    public LocationSearchBase(Context context, Listener listener) {
        new Handler(Looper.getMainLooper());
        this.context = context;
    }

    public final void search(String searchQuery, GeoPoint centerPoint,  SearchResultListener resultsListener) {
        beforeSearch();
        //noinspection Duplicates
        if (TextUtils.isEmpty(searchQuery)) {
            if (resultsListener != null) resultsListener.onResults(Collections.<com.jalteren.android.app.search.SearchResult>emptyList());
            return;
        }

        // A null listener ends a non-empty search here, so executeSearch always receives a
        // non-null listener.
        if (resultsListener == null) return;

        final GeoPoint actualCenterPoint;
        if (GeoPoint.isValid(centerPoint)) {
            actualCenterPoint = centerPoint;
        } else {
            // The fallback center comes from LocationSource.getLastLocation(true), converted by
            // GeoPoint.fromLocation.
            actualCenterPoint = GeoPoint.fromLocation(LocationSource.getLastLocation(true));
        }

        executeSearch(searchQuery, actualCenterPoint, resultsListener);
    }

    public abstract void executeSearch(String searchQuery, GeoPoint centerPoint, SearchResultListener resultsListener);

    public interface SearchResultListener {
        void onResults(List<SearchResult> result);

        void onFailure(com.jalteren.sdk.Error error);
    }

    public void beforeSearch() {
    }
}
