/*
 * Finds the largest number of overlay items allowed at a map position by reverse geocoding it and
 * passing the first match to a size resolver, then reports that number to a listener.
 * Integer.MAX_VALUE is reported when there is no resolver, and Integer.MIN_VALUE when no limit
 * could be obtained. After a failed lookup, further lookups are skipped for one minute. Only one
 * request is kept in flight: each execute cancels the one before it.
 */
package com.jalteren.sdk.ui.map;

import android.os.SystemClock;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.sdk.Error;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.ISearchManager;
import com.jalteren.sdk.model.LocationMatch;
import com.jalteren.sdk.ui.util.GeoUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class OverlayFilter implements ISearchManager.ISearchResponseListener<LocationMatch> {

    public static final long MIN_REQUEST_INTERVAL_MS =
            TimeUnit.MINUTES.toMillis(1L);

    public final IOnItemSizeRestrictionAvailable sizeRestrictionListener;
    public final IOverlayItemSizeResolver sizeResolver;
    public final ISearchManager searchManager;
    /**
     * Elapsed-realtime of the last failed lookup; written by onError and onResult and read by
     * execute.
     */
    public volatile long lastErrorTime;
    public ICancellable currentRequest;

    public OverlayFilter(IOnItemSizeRestrictionAvailable listener, IOverlayItemSizeResolver sizeResolver, ISearchManager searchManager) {
        this.sizeRestrictionListener = listener;
        this.sizeResolver = sizeResolver;
        this.searchManager = searchManager;
        // Long.MIN_VALUE means no recent error; the >= 0 test in execute then skips the backoff
        // check.
        lastErrorTime = Long.MIN_VALUE;
    }

    /**
     * elapsedRealtime counts from boot, including sleep, and does not change when the wall clock
     * is set.
     */
    public final long elapsedNow() {
        return SystemClock.elapsedRealtime();
    }

    public void execute(LatLng position) {

        if(sizeResolver == null){
            sizeRestrictionListener.itemSizeRestrictionReceived(
                    Integer.MAX_VALUE
            );
            return;
        }

        // Backoff example: after an error at elapsed 100000 ms, calls before 160000 ms report
        // MIN_VALUE without sending a request.
        if (lastErrorTime >= 0 && elapsedNow() - lastErrorTime < MIN_REQUEST_INTERVAL_MS) {
            sizeRestrictionListener.itemSizeRestrictionReceived(Integer.MIN_VALUE);
            return;
        }
        // Cancels the older request so only the newest position's result reaches the listener.
        if (currentRequest != null) {
            currentRequest.cancel();
            currentRequest = null;
        }
        currentRequest = searchManager.reverseGeocodeNominatim(new ISearchManager.ReverseGeocodeOptions(GeoUtils.latLngToGeoPoint(position)), this);
    }

    @Override
    public void onError(Error error) {
        lastErrorTime = elapsedNow();
        sizeRestrictionListener.itemSizeRestrictionReceived(Integer.MIN_VALUE);
    }

    public void recycle() {
        if (currentRequest != null) {
            currentRequest.cancel();
            currentRequest = null;
        }
    }

    @Override
    public void onResult(List<LocationMatch> locations) {
        // An empty or null result reports MIN_VALUE but leaves lastErrorTime alone, so the next
        // execute queries again at once.
        if (locations ==  null || locations.isEmpty()) {
            sizeRestrictionListener.itemSizeRestrictionReceived(Integer.MIN_VALUE);
        } else {
            lastErrorTime = Long.MIN_VALUE;
            // A success clears the error mark, and only the first match decides the limit.
            sizeRestrictionListener.itemSizeRestrictionReceived(sizeResolver.getMaxAllowedItems(locations.get(0)));
        }
    }

    public interface IOnItemSizeRestrictionAvailable {
        void itemSizeRestrictionReceived(int restriction);
    }

    public interface IOverlayItemSizeResolver{

        int getMaxAllowedItems(LocationMatch locationMatch);
    }
}
