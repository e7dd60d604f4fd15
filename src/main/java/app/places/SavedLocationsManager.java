/*
 * Wraps the SDK locations manager with a local cache of saved and learned places. Fetches go to
 * the server when forced or when the last fetch is older than the configured refresh interval;
 * otherwise they answer synchronously from the cache. Create, update, delete and reorder calls
 * forward to the server and, on success, patch or drop the cached "locations" list. The fetch
 * timestamps and the cache are shared state that sign-in and sign-out events reset, and
 * getAllLocations joins both fetches through CombinedLocationsRequest.
 */
package app.places;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.sdk.Error;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.IDataResponseListener;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.LocationsManager;
import com.jalteren.sdk.cache.CacheManagerBuilder;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.cache.expiration.AbsoluteTimeExpirationPolicy;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.LearnedLocation;
import com.jalteren.sdk.model.Location;
import com.jalteren.sdk.model.SavedLocation;
import com.jalteren.sdk.ui.util.GeoUtils;

import app.model.Listener;
import app.account.AccountSignInEvent;
import app.account.SignOutEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SavedLocationsManager extends LocationsManager {
    private static final Logger logger = LoggerFactory.getLogger(SavedLocationsManager.class);

    private final Listener eventBus;
    private final ICacheManager cache;

    /**
     * Time of the last server fetch of each kind; null means never fetched or reset, which makes
     * isFresh false.
     */
    private Date lastSavedFetch;
    private Date lastLearnedFetch;

    public SavedLocationsManager(Listener eventBus) {
        this.eventBus = eventBus;

        // Cache expiration is polled once per refresh interval; registration comes after the cache
        // is built, so the sign-in and sign-out handlers always find it set.
        cache = new CacheManagerBuilder()
                .setExpirationPollTime(getRefreshInterval())
                .build();

        eventBus.register(this);
    }

    /**
     * Adds or updates a saved place.<br/>
     * <br/>
     * @param location saved location object
     * @param listener {@link com.jalteren.sdk.LocationsManager.ISaveLocationResponseListener ISaveLocationResponseListener}
     *                 that is used to handle response from jalteren API
     * @return {@link com.jalteren.sdk.ICancellable ICancellable}
     */
    public ICancellable updateLocation(final SavedLocation location,
                                       final ISaveLocationResponseListener listener) {
        // Without an id the place is new, so it goes to createLocation; createLocation sends
        // places that have an id back here, so the two never loop.
        if (location.getId() == null) {
            logger.trace("Location doesn't have an ID. Redirecting to create instead.");
            return createLocation(location, listener);
        }

        return super.saveLocation(new SaveLocationOptions(location), new ISaveLocationResponseListener() {
            @Override
            public void onResult(SavedLocation data) {
                logger.trace("Location was updated.");

                logger.trace("Updating item in the cache.");
                // Keeps the cached list in step with the server before observers and the caller
                // hear of the change.
                replaceCachedLocation(data);

                logger.trace("Sending bus broadcast.");
                eventBus.post(new FlaggedLocation(data, true));

                listener.onResult(data);
            }

            @Override
            public void onError(Error error) {
                listener.onError(error);
            }
        });
    }

    /**
     * Swaps the first cached entry whose id matches and stores the list again with a new expiry;
     * with no cached list, nothing is stored.
     */
    private void replaceCachedLocation(SavedLocation location) {
        List<SavedLocation> locations = getCachedSavedLocations();
        if (locations == null) {
            return;
        }

        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i).getId().equals(location.getId())) {
                locations.set(i, location);
                break;
            }
        }

        // Expiry is now plus getCacheDuration, e.g. a 60000 ms interval gives an entry that lapses
        // 59000 ms from now.
        cache.add("locations", locations, new AbsoluteTimeExpirationPolicy(
                new Date(System.currentTimeMillis() + getCacheDuration())));
    }

    /**
     * Callback type for operations that answer with a Boolean, such as reordering.
     */
    public interface BooleanListener extends IDataResponseListener<Boolean> {
    }

    public ICancellable updateLocationsOrder(List<SavedLocation> locations,
                                             final BooleanListener callback) {
        return super.updateOrder(new UpdateLocationsOrderOptions(locations),
                new IUpdateSavedLocationsOrderListener() {
                    @Override
                    public void onResult(Boolean data) {
                        logger.trace("Locations order updated.");
                        // Clearing the fetch time and the cached list makes the next fetch go to
                        // the server for the new order.
                        lastSavedFetch = null;
                        cache.remove("locations");

                        if (callback != null) {
                            callback.onResult(data);
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
    }

    @Override
    public ICancellable getSavedLocations(GetLocationsOptions options,
                                          IGetSavedLocationsResponseListener listener) {
        // The options are ignored; this always takes the non-forced path, so it may answer from
        // the cache.
        return fetchSavedLocations(listener, false);
    }

    public ICancellable fetchSavedLocations(final IGetSavedLocationsResponseListener listener,
                                            boolean forceRefresh) {
        // A null listener ends the call with a null handle and no callback.
        if (listener == null) {
            logger.warn("Listener is null. Ignoring request.");
            return null;
        }

        if (forceRefresh || !isSavedFresh()) {
            // Only the server path returns a cancellable handle; on success it caches the list and
            // marks saved places fresh before answering.
            return super.getSavedLocations(null, new IGetSavedLocationsResponseListener() {
                @Override
                public void onResult(List<SavedLocation> data) {
                    logger.trace("Saved places received from server.");
                    cache.add("locations", data, new AbsoluteTimeExpirationPolicy(
                            new Date(System.currentTimeMillis() + getCacheDuration())));

                    lastSavedFetch = new Date();
                    listener.onResult(data);
                }

                @Override
                public void onError(Error error) {
                    listener.onError(error);
                }
            });
        }

        logger.trace("Checking the cache for saved places.");
        // Fresh path: answers synchronously, before this method returns, with a new list holding
        // the cached places, or an empty list when the entry has expired or was never set.
        List<SavedLocation> cached = getCachedSavedLocations();
        ArrayList<SavedLocation> onResult = new ArrayList<>();
        if (cached != null) {
            onResult.addAll(cached);
        }

        logger.trace("Respond to the listener with whatever we have in the cache.");
        listener.onResult(onResult);
        // Null tells the caller there is nothing to cancel; CombinedLocationsRequest.cancel skips
        // such entries.
        return null;
    }

    /**
     * Callback for the merged list of saved and learned places.
     */
    public static interface LocationsListener extends IDataResponseListener<List<Location>> {
    }

    /**
     * Starts both fetches at once; when both are fresh, the listener is called before this
     * returns, and the returned request can cancel late results.
     */
    public ICancellable getAllLocations(final LocationsListener listener, boolean forceRefresh) {
        CombinedLocationsRequest request = new CombinedLocationsRequest(this, listener, forceRefresh);
        request.start();
        return request;
    }

    private List<SavedLocation> getCachedSavedLocations() {
        // Unchecked cast: within this class the "locations" key is only given lists of
        // SavedLocation.
        return (List<SavedLocation>) cache.get("locations");
    }

    public ICancellable fetchLearnedLocations(final IGetLearnedLocationsListener listener,
                                              boolean forceRefresh) {
        if (listener == null) {
            logger.warn("Listener is null. Ignoring request.");
            return null;
        }

        if (forceRefresh || !isLearnedFresh()) {

            return super.getLearnedLocations(new GetLearnedLocationsOptions(),
                    new IGetLearnedLocationsListener() {
                        @Override
                        public void onResult(List<LearnedLocation> data) {
                            // Drops every cached learned place by tag first, so places missing
                            // from the new response leave the cache.
                            cache.removeByTag("learned_places");

                            for (final LearnedLocation terminal : data) {
                                // The key is the id with a prefix, e.g. id 42 gives "_learned_42";
                                // removeLearnedLocation builds the same key and must stay in step.
                                final String key = String.format("_learned_%s", terminal.getId());
                                cache.add(key, terminal, "learned_places", new AbsoluteTimeExpirationPolicy(
                                        new Date(System.currentTimeMillis() + getCacheDuration())));

                                logger.trace("Cached terminal: {}.", key);
                            }
                            lastLearnedFetch = new Date();
                            listener.onResult(data);
                        }

                        @Override
                        public void onError(Error error) {
                            listener.onError(error);
                        }
                    });
        } else {
            logger.trace("Checking the cache for learned places.");
            // The fresh path reads all cached LearnedLocation entries and answers synchronously,
            // returning null because there is no request to cancel.
            List<LearnedLocation> learned = cache.getAll(LearnedLocation.class);
            logger.trace("Respond to the listener with whatever we have in the cache.");
            listener.onResult(learned);
            return null;
        }
    }

    public boolean isSavedFresh() {
        return isFresh(lastSavedFetch);
    }

    public boolean isLearnedFresh() {
        return isFresh(lastLearnedFetch);
    }

    /**
     * Refresh interval in milliseconds from the global SDK configuration, read on every call.
     */
    public long getRefreshInterval() {
        return JalterenCore.getConfiguration().getLocationsManagerConfig().getRefreshInterval();
    }

    /**
     * One second shorter than the refresh interval, so cached entries lapse just before the data
     * counts as stale.
     */
    private long getCacheDuration() {
        return getRefreshInterval() - 1000L;
    }

    private boolean isFresh(Date lastFetch) {
        // A null fetch time counts as the epoch, so the age is the whole current time and the data
        // reads as stale; e.g. with a 60000 ms interval, a fetch 30000 ms ago is fresh and one
        // 61000 ms ago is not.
        long time = (lastFetch != null) ? lastFetch.getTime() : 0L;
        return (new Date().getTime() - time) < getRefreshInterval();
    }

    /**
     * Resetting both fetch times as well as the cache forces the next fetch of each kind to the
     * server.
     */
    private void clearCache() {
        lastSavedFetch = null;
        lastLearnedFetch = null;
        cache.clear();
    }

    @Subscribe
    public void onUserSignIn(AccountSignInEvent event) {
        // Drops all cached places on sign-in, then posts CacheResetEvent to subscribers.
        clearCache();
        eventBus.post(new CacheResetEvent());
    }

    /**
     * Clears the cached places when the user signs out.
     */
    @Subscribe
    public void onUserSignOut(SignOutEvent event) {
        clearCache();
        // Because the event is posted after clearCache, subscribers that fetch on it go to the
        // server.
        eventBus.post(new CacheResetEvent());
    }

    /**
     * Add a new saved place.<br/>
     * <br/>
     * @param location {@link com.jalteren.sdk.model.SavedLocation SavedLocation} object
     *                 containing data for the place that needs to be created
     * @param listener {@link com.jalteren.sdk.LocationsManager.ISaveLocationResponseListener ISaveLocationResponseListener}
     *                 that will receive response from jalteren API
     * @return {@link com.jalteren.sdk.ICancellable ICancellable}
     */
    public ICancellable createLocation(final SavedLocation location,
                                       final ISaveLocationResponseListener listener) {
        // An id means the place exists, so this hands off to updateLocation.
        if (location.getId() != null) {
            logger.trace("Location has an ID. Redirecting to update instead.");
            return updateLocation(location, listener);
        }

        return super.saveLocation(new SaveLocationOptions(location), new ISaveLocationResponseListener() {
            @Override
            public void onResult(SavedLocation data) {
                logger.trace("Location created.");
                // Checked before addCachedLocation, which creates a one-item list when none is
                // cached and would hide that case.
                boolean hadCachedList = getCachedSavedLocations() != null;
                addCachedLocation(data);

                // When a list was already cached, marks saved places fresh, so later fetches read
                // this cached list until the interval passes.
                if (hadCachedList) {
                    lastSavedFetch = new Date();
                }
                logger.trace("Sending bus broadcast.");
                eventBus.post(new FlaggedLocation(data));

                listener.onResult(data);
            }

            @Override
            public void onError(Error error) {
                logger.warn("Error creating saved place: {}", error);
                listener.onError(error);
            }
        });
    }

    /**
     * Appends to the cached list, or starts a new list holding only this place, and stores it with
     * a fresh expiry.
     */
    private void addCachedLocation(SavedLocation location) {
        List<SavedLocation> cached = getCachedSavedLocations();
        if (cached == null) {
            cached = new ArrayList<>(1);
        }

        cached.add(location);

        cache.add("locations", cached, new AbsoluteTimeExpirationPolicy(
                new Date(System.currentTimeMillis() + getCacheDuration())));
    }

    /**
     * Removes the first non-null cached entry with the same id and stores the list again; without
     * a cached list it does nothing.
     */
    private void removeCachedLocation(SavedLocation location) {
        List<SavedLocation> cached = getCachedSavedLocations();
        if (cached == null) {
            return;
        }

        Iterator<SavedLocation> iterator = cached.iterator();
        while (iterator.hasNext()) {
            SavedLocation loc = iterator.next();
            if (loc != null && loc.getId().equals(location.getId())) {
                iterator.remove();
                break;
            }
        }

        cache.add("locations", cached, new AbsoluteTimeExpirationPolicy(
                new Date(System.currentTimeMillis() + getCacheDuration())));
    }

    /**
     * Checks the cached saved places for another one with this name, ignoring case and surrounding
     * spaces; with no cached list it answers false.
     */
    public boolean isNameTaken(String name, SavedLocation location) {
        String trimmedName = (name == null) ? null : name.trim();
        List<SavedLocation> cached = getCachedSavedLocations();
        if (cached == null) {
            return false;
        }

        for (SavedLocation loc : cached) {
            // A null name never matches, since equalsIgnoreCase(null) is false.
            if (!loc.getName().equalsIgnoreCase(trimmedName)) {
                continue;
            }

            // A match counts as taken unless location is the same place: e.g. renaming place "a1"
            // to its own name "Home" finds only itself and returns false, while a new place with
            // no id returns true.
            if (location == null) {
                return true;
            }

            if (location.getId() == null) {
                return true;
            }

            if (!location.getId().equalsIgnoreCase(loc.getId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Radius in metres for getLocationsNear, since SphericalUtil distances are in metres.
     */
    private static final float MIN_DISTANCE = 100.0f;

    public List<SavedLocation> getLocationsNear(GeoPoint geoPoint) {
        // No point or no cached list yields an empty list; only cached places are searched, never
        // the server.
        if (geoPoint == null) {
            return new ArrayList<>(0);
        }

        List<SavedLocation> nearby = new ArrayList<>();

        LatLng latLng = GeoUtils.geoPointToLatLng(geoPoint);
        List<SavedLocation> cacheAll = getCachedSavedLocations();
        if (cacheAll == null) {
            return new ArrayList<>(0);
        }

        for (SavedLocation loc : cacheAll) {
            LatLng poiLatLng = GeoUtils.geoPointToLatLng(loc.getGeoPoint());
            double distance = com.google.maps.android.SphericalUtil.computeDistanceBetween(latLng, poiLatLng);

            // Inclusive bound: a place exactly 100 m away is returned.
            if (distance <= MIN_DISTANCE) {
                nearby.add(loc);
            }
        }

        return nearby;
    }

    public void removeLearnedLocation(LearnedLocation place) {
        // Sends a one-item list to the server and drops the cached entry only when it answers
        // true; on error the cache keeps the place.
        final ArrayList<LearnedLocation> list = new ArrayList<>();
        list.add(place);
        final String key = String.format("_learned_%s", place.getId());
        super.updateLearnedLocations(new UpdateLearnedLocationsOptions(list, true), new IUpdateLearnedLocationsListener() {
            @Override
            public void onResult(Boolean data) {
                if (data) {
                    cache.remove(key);
                }
            }

            @Override
            public void onError(Error error) {

            }
        });
    }

    public ICancellable deleteLocations(final List<SavedLocation> locations,
                                        final IDeleteSavedLocationResponseListener callback) {
        // Null or empty input returns null without calling back.
        if (locations == null || locations.size() == 0) {
            logger.warn("Invalid saved place. Can't delete.");
            return null;
        }
        return super.deleteLocation(new DeleteLocationOptions(locations), new IDeleteSavedLocationResponseListener() {
            @Override
            public void onResult(List<SavedLocation> results) {
                // Cache entries are removed only when the returned list equals the requested one,
                // element by element; otherwise the callback gets the results and the cache is
                // left as is.
                if (results == null || !locations.equals(results)) {
                    if (callback != null) {
                        callback.onResult(results);
                    }
                    return;
                }

                // Each removal stores the list again, renewing its expiry.
                for (SavedLocation loc : results) {
                    removeCachedLocation(loc);
                }

                if (callback != null) {
                    callback.onResult(results);
                }
            }

            @Override
            public void onError(Error error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }
}
