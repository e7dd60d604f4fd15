/*
 * Completes a search result's location data, choosing the lookup by result type. Autocomplete
 * predictions and nearby matches are turned into a Place through the CachedGeocoder, contacts have
 * their address geocoded, and results that are already saved or of other types need no lookup. A
 * successful lookup marks the result saved and, when the caller's location is valid, records the
 * distance in meters to it. Every outcome is delivered to ResolveCallback on the UI thread through
 * postSuccess or postError. Only the contact path returns a cancellable handle.
 */
package app.data;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.jalteren.android.app.search.AutocompleteSearchResult;
import com.jalteren.android.app.search.ContactSearchResult;
import com.jalteren.android.app.search.NearbySearchResult;
import com.jalteren.android.app.search.SearchResult;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.ISearchManager;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.LocationMatch;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.util.GeoUtils;

import java.util.List;

import app.util.CancellableRegistry;

public class SearchResultResolver {
    public interface ResolveCallback {
        void onSuccess();

        void onError(com.jalteren.sdk.Error error);
    }

    /**
     * result must be non-null, because isSaved is called on it first. A saved result succeeds at
     * once, so later calls for a resolved result skip the lookup. Types other than the three below
     * are marked saved and succeed without any lookup.
     */
    public static ICancellable resolve(final SearchResult result, CachedGeocoder geocoder, CancellableRegistry subscription, GeoPoint location, ResolveCallback failureCallback) {
        if (result.isSaved()) {
            postSuccess(failureCallback);
            return null;
        }

        // No registry is passed on these two paths; the autocomplete and nearby helpers do not use
        // it.
        if (result instanceof AutocompleteSearchResult)
            return resolveAutocomplete((AutocompleteSearchResult) result, geocoder, null, location, failureCallback);

        if (result instanceof NearbySearchResult)
            return resolveNearby((NearbySearchResult) result, geocoder, null, location, failureCallback);

        if (result instanceof ContactSearchResult)
            return resolveContact((ContactSearchResult) result, geocoder, subscription, location, failureCallback);

        result.setSaved(true);
        postSuccess(failureCallback);
        return null;
    }

    /**
     * Geocodes the contact's address with fallback through the cached geocoder, passing
     * subscription along, and returns that call's handle so the caller can cancel it.
     */
    public static ICancellable resolveContact(final ContactSearchResult contact, CachedGeocoder geocoder, CancellableRegistry subscription, final GeoPoint location, final ResolveCallback failureCallback) {
        final ISearchManager.ISearchResponseListener<LocationMatch> locationResultsListener = new ISearchManager.ISearchResponseListener<LocationMatch>() {
            @Override
            public void onResult(List<LocationMatch> results) {
                // The contact is marked saved even when no match has valid coordinates, so resolve
                // does not retry an address that geocodes to nothing.
                contact.setSaved(true);
                // Each valid match overwrites the previous coordinates, so the last valid one
                // wins: for matches [invalid, A, B] the contact ends with B's coordinates, and an
                // empty list sets none.
                for (LocationMatch match : results) {
                    GeoPoint geoPoint = match.getLocation();
                    if (!GeoPoint.isValid(geoPoint))
                        continue;
                    contact.setCoordinates(GeoUtils.geoPointToLatLng(geoPoint));
                }

                LatLng coordinates = contact.getLatLng();
                // Location.distanceBetween writes the distance in meters into dist[0], and that
                // value becomes the contact's score; with no valid caller location, no score is
                // set.
                if (coordinates != null && GeoPoint.isValid(location)) {
                    float[] dist = new float[1];
                    Location.distanceBetween(location.getLatitude(),
                            location.getLongitude(), coordinates.latitude, coordinates.longitude, dist);
                    contact.setScore(dist[0]);
                }

                notifySuccess(failureCallback);
            }

            @Override
            public void onError(com.jalteren.sdk.Error error) {
                notifyError(failureCallback, error);
            }
        };
        return geocoder.searchAddressWithFallback(contact.getAddress(), locationResultsListener, subscription);
    }

    /**
     * Delegates to postSuccess; the callback runs later on the UI thread, not before this returns.
     */
    public static void notifySuccess(ResolveCallback failureCallback) {
        postSuccess(failureCallback);
    }

    public static void notifyError(ResolveCallback failureCallback, com.jalteren.sdk.Error error) {
        postError(failureCallback, error);
    }

    /**
     * Fetches the Place for the nearby result's LocationMatch through geocoder.resolveMatch and
     * returns null, so the caller gets no handle to cancel it. The distance in meters goes to
     * setDistance, where the other two paths use setScore.
     */
    public static ICancellable resolveNearby(final NearbySearchResult nearby, CachedGeocoder geocoder, CancellableRegistry subscription, final GeoPoint location, final ResolveCallback failureCallback) {
        PlacesSearchManager.PlaceListener placeListener = new PlacesSearchManager.PlaceListener() {
            @Override
            public void onResult(Place data) {
                nearby.setSaved(true);
                nearby.setPlace(data);
                LatLng nearbyCoordinates = nearby.getLatLng();
                if (nearbyCoordinates != null && GeoPoint.isValid(location)) {
                    float[] dist = new float[1];
                    Location.distanceBetween(location.getLatitude(),
                            location.getLongitude(), nearbyCoordinates.latitude, nearbyCoordinates.longitude, dist);
                    nearby.setDistance(dist[0]);
                }
                notifySuccess(failureCallback);
            }

            @Override
            public void onError(com.jalteren.sdk.Error error) {
                notifyError(failureCallback, error);
            }
        };
        geocoder.resolveMatch(nearby.getLocationMatch(), placeListener);
        return null;
    }

    /**
     * Fetches the Place for the stored prediction through geocoder.resolvePrediction and returns
     * null, so this lookup cannot be cancelled through the return value.
     */
    public static ICancellable resolveAutocomplete(final AutocompleteSearchResult prediction, CachedGeocoder geocoder, CancellableRegistry subscription, final GeoPoint location, final ResolveCallback failureCallback) {
        PlacesSearchManager.PlaceListener placeListener = new PlacesSearchManager.PlaceListener() {
            @Override
            public void onResult(Place data) {
                prediction.setSaved(true);
                prediction.setPlace(data);
                LatLng predictionCoordinates = prediction.getLatLng();
                // The score is the distance in meters from a valid caller location to the
                // prediction's coordinates, as read after setPlace; it is skipped when either one
                // is missing.
                if (predictionCoordinates != null && GeoPoint.isValid(location)) {
                    float[] dist = new float[1];
                    Location.distanceBetween(location.getLatitude(),
                            location.getLongitude(), predictionCoordinates.latitude, predictionCoordinates.longitude, dist);
                    prediction.setScore(dist[0]);
                }
                notifySuccess(failureCallback);
            }

            @Override
            public void onError(com.jalteren.sdk.Error error) {
                notifyError(failureCallback, error);
            }
        };
        geocoder.resolvePrediction(prediction.getPrediction(), placeListener);
        return null;
    }


    /**
     * Both post helpers defer the callback to the UI thread through CompatUtils.postOnUI.
     * failureCallback must be non-null; otherwise the NullPointerException is thrown inside the
     * posted Runnable, not at the call site.
     */
    public static void postError(final ResolveCallback failureCallback, final com.jalteren.sdk.Error error) {
        CompatUtils.postOnUI(new Runnable() {
            @Override
            public void run() {
                failureCallback.onError(error);
            }
        });
    }

    public static void postSuccess(final ResolveCallback failureCallback) {
        CompatUtils.postOnUI(new Runnable() {
            @Override
            public void run() {
                failureCallback.onSuccess();
            }
        });
    }
}
