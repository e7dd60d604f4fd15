/*
 * Caches geocoding and place-detail lookups in front of PlacesSearchManager. Each lookup builds a
 * string key from its input. If the key is in ICacheManager, it calls the listener at once and
 * returns null. Otherwise it starts a remote request whose success callback stores the result
 * before passing it on. Errors are forwarded and never cached. Place details are kept for three
 * minutes, and address or coordinate result lists for one hour. The two fallback methods try
 * Nominatim first, then hand off to the Google-backed method of the same kind and record that
 * request in a CancellableRegistry.
 */
package app.data;

import android.text.TextUtils;

import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.ISearchManager;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.cache.expiration.SlidingTimeExpirationPolicy;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.LocationMatch;
import app.model.Listener;
import app.util.CancellableRegistry;

import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CachedGeocoder {
    public static final Logger LOG = LoggerFactory.getLogger(CachedGeocoder.class);

    /**
     * Rounds to at most four decimal places and drops trailing zeros, so nearby points share a
     * cache key. For example, longitude 13.404954 and latitude 52.520008 give
     * lon_13.405_lat_52.52. The pattern constructor uses the default locale's symbols, so the
     * decimal separator in the key follows that locale.
     */
    public static final DecimalFormat coordinateFormat = new DecimalFormat("#.####");

    public final Listener eventBus;
    public final ICacheManager cache;
    public final PlacesSearchManager remoteApi;

    public CachedGeocoder(Listener eventBus, ICacheManager cache, PlacesSearchManager remoteApi) {
        this.eventBus = eventBus;
        this.cache = cache;

        // Whatever the passed cache held is dropped when an instance is built, so each new
        // instance starts from an empty cache.
        cache.clear();

        eventBus.register(this);

        this.remoteApi = remoteApi;
    }

    /**
     * Prediction keys and match keys both use the match_ prefix and only the place id. A Place
     * cached through resolvePrediction therefore also answers resolveMatch for the same id, and
     * the reverse.
     */
    public final String predictionKey(AutocompletePrediction prediction) {
        return String.format("match_%s", prediction.getPlaceId());
    }


    public final String matchKey(LocationMatch match) {
        return String.format("match_%s", match.getPlaceId());
    }

    /**
     * Uses the raw address text, so "Main St" and "main st" are separate cache entries.
     */
    public final String addressKey(String address) {
        return String.format("address_%s", address);
    }

    /**
     * A null point yields a null key.
     */
    public final String pointKey(GeoPoint point) {
        if (point != null) {
            return String.format("lon_%s_lat_%s", coordinateFormat.format(point.getLongitude()), coordinateFormat.format(point.getLatitude()));
        }

        return null;
    }


    /**
     * On a cache hit the listener is called before this method returns, and the returned Task is
     * null, so callers must accept a null Task. On a miss the Task comes from fetchPlaceDetails.
     */
    public com.google.android.gms.tasks.Task resolvePrediction(final AutocompletePrediction prediction, final PlacesSearchManager.PlaceListener listener) {
        final String key = predictionKey(prediction);

        Place place = (Place) cache.get(key);

        if (place != null) {
            listener.onResult(place);
            return null;
        }

        return remoteApi.fetchPlaceDetails(new PlacesSearchManager.PlaceDetailsOptions(prediction),
                new PlacesSearchManager.PlaceListener() {
                    @Override
                    public void onResult(Place result) {
                        // Only successful fetches are stored, under the key computed before the
                        // request. A failed fetch leaves no entry, so the next call asks the
                        // remote service again.
                        cache.add(key, result, new SlidingTimeExpirationPolicy(TimeUnit.MINUTES.toMillis(3)));
                        listener.onResult(result);
                    }

                    @Override
                    public void onError(com.jalteren.sdk.Error error) {
                        listener.onError(error);
                    }
                });
    }


    /**
     * Same flow as resolvePrediction, but the request options are built from a LocationMatch and
     * the key from its place id.
     */
    public com.google.android.gms.tasks.Task resolveMatch(final LocationMatch match, final PlacesSearchManager.PlaceListener listener) {
        final String key = matchKey(match);
        Place place = (Place) cache.get(key);

        if (place != null) {
            listener.onResult(place);
            return null;
        }

        return remoteApi.fetchPlaceDetails(new PlacesSearchManager.PlaceDetailsOptions(match), new PlacesSearchManager.PlaceListener() {
            @Override
            public void onResult(Place result) {
                cache.add(key, result, new SlidingTimeExpirationPolicy(TimeUnit.MINUTES.toMillis(3)));
                listener.onResult(result);
            }

            @Override
            public void onError(com.jalteren.sdk.Error error) {
                listener.onError(error);
            }
        });
    }

    /**
     * A null listener returns null with no callback at all. A null or empty address is reported as
     * an error. Both checks happen before the cache is read.
     */
    public ICancellable searchAddress(final String address, final ISearchManager.ISearchResponseListener<LocationMatch> listener) {
        if (listener == null) {
            LOG.warn("Listener is null. Ignoring request.");
            return null;
        }

        if (TextUtils.isEmpty(address)) {
            listener.onError(new com.jalteren.sdk.Error("Invalid address."));
            return null;
        }

        final String key = addressKey(address);
        List<LocationMatch> results = (List<LocationMatch>) cache.get(key);

        if (results != null) {
            listener.onResult(results);
            return null;
        }

        return remoteApi.geocodeGoogle(new PlacesSearchManager.GeocodeOptions(address),
                new ISearchManager.ISearchResponseListener<LocationMatch>() {
                    @Override
                    public void onResult(List<LocationMatch> result) {
                        // The whole list is stored for one hour, even when it is empty, so an
                        // empty answer is also served from the cache afterwards.
                        cache.add(key, result, new SlidingTimeExpirationPolicy(TimeUnit.HOURS.toMillis(1)));
                        listener.onResult(result);
                    }

                    @Override
                    public void onError(com.jalteren.sdk.Error error) {
                        listener.onError(error);
                    }
                });

    }


    /**
     * Geocodes via Nominatim first and falls back to {@link #searchAddress} when it
     * returns nothing or fails.
     */
    public ICancellable searchAddressWithFallback(final String address, final ISearchManager.ISearchResponseListener<LocationMatch> listener, final CancellableRegistry registry) {
        if (listener == null) {
            LOG.warn("Listener is null. Ignoring request.");
            return null;
        }

        if (TextUtils.isEmpty(address)) {
            listener.onError(new com.jalteren.sdk.Error("Invalid address."));
            return null;
        }

        final String key = addressKey(address);
        List<LocationMatch> results = (List<LocationMatch>) cache.get(key);

        if (results != null) {
            listener.onResult(results);
            return null;
        }

        return remoteApi.geocodeNominatim(new PlacesSearchManager.GeocodeOptions(address),
                new ISearchManager.ISearchResponseListener<LocationMatch>() {
                    @Override
                    public void onResult(List<LocationMatch> result) {
                        if (result.isEmpty()) {
                            // An empty Nominatim answer is not cached, and the Google path runs
                            // instead. searchAddress checks the cache again under the same key.
                            // Its handle, which is null on a cache hit, is handed to the registry.
                            registry.add(searchAddress(address, listener));

                            return;
                        }

                        cache.add(key, result, new SlidingTimeExpirationPolicy(TimeUnit.HOURS.toMillis(1)));
                        listener.onResult(result);
                    }

                    @Override
                    public void onError(com.jalteren.sdk.Error error) {
                        // The Nominatim error itself is not reported. The listener only hears from
                        // the Google fallback, which reports its own error if it fails too.
                        registry.add(searchAddress(address, listener));
                    }
                });

    }

    /**
     * Mirrors searchAddress for coordinates: points rejected by GeoPoint.isValid get an error, and
     * the cache key is the rounded text from pointKey.
     */
    public ICancellable reverseGeocode(final GeoPoint point, final ISearchManager.ISearchResponseListener<LocationMatch> listener) {
        if (listener == null) {
            LOG.warn("Listener is null. Ignoring request.");
            return null;
        }

        if (!GeoPoint.isValid(point)) {
            listener.onError(new com.jalteren.sdk.Error("Invalid geopoint."));
            return null;
        }

        // Because the key is rounded, a later call for any point that rounds to the same four
        // decimals gets the results stored for this one.
        final String key = pointKey(point);
        List<LocationMatch> results = (List<LocationMatch>) cache.get(key);

        if (results != null) {
            listener.onResult(results);
            return null;
        }

        return remoteApi.reverseGeocodeGoogle(new ISearchManager.ReverseGeocodeOptions(point),
                new ISearchManager.ISearchResponseListener<LocationMatch>() {
                    @Override
                    public void onResult(List<LocationMatch> result) {
                        cache.add(key, result, new SlidingTimeExpirationPolicy(TimeUnit.HOURS.toMillis(1)));
                        listener.onResult(result);
                    }

                    @Override
                    public void onError(com.jalteren.sdk.Error error) {
                        listener.onError(error);
                    }
                });
    }

    /**
     * Reverse geocodes via Nominatim first and falls back to {@link #reverseGeocode} when it
     * returns nothing or fails.
     */
    public ICancellable reverseGeocodeWithFallback(final GeoPoint point, final ISearchManager.ISearchResponseListener<LocationMatch> listener, final CancellableRegistry registry, final String requestKey) {
        if (listener == null) {
            LOG.warn("Listener is null. Ignoring request.");
            return null;
        }

        if (!GeoPoint.isValid(point)) {
            listener.onError(new com.jalteren.sdk.Error("Invalid geopoint."));
            return null;
        }

        final String key = pointKey(point);
        List<LocationMatch> results = (List<LocationMatch>) cache.get(key);

        if (results != null) {
            listener.onResult(results);
            return null;
        }

        return remoteApi.reverseGeocodeNominatim(new ISearchManager.ReverseGeocodeOptions(point),
                new ISearchManager.ISearchResponseListener<LocationMatch>() {
                    @Override
                    public void onResult(List<LocationMatch> result) {
                        if (result.isEmpty()) {
                            // Unlike searchAddressWithFallback, the fallback handle is stored with
                            // put under the caller's requestKey rather than added without a key.
                            registry.put(requestKey, reverseGeocode(point, listener));

                            return;
                        }

                        cache.add(key, result, new SlidingTimeExpirationPolicy(TimeUnit.HOURS.toMillis(1)));
                        listener.onResult(result);
                    }

                    @Override
                    public void onError(com.jalteren.sdk.Error error) {
                        registry.put(requestKey, reverseGeocode(point, listener));
                    }
                });

    }
}
