/*
 * Keeps an in-memory cache of saved places: one Home entity, one Work entity and a list of other
 * locations. It syncs that cache with the server through the SDK LocationsManager and mirrors it
 * into a local database. Server callbacks update the cache and then queue database writes on a
 * single-thread executor, so database work runs one task at a time in submission order. A
 * 170-second timer marks the cache stale, and requestLocationsServerSynched then fetches again.
 * readLocationsFromDB fills the same cache from the database without contacting the server.
 */
package com.jalteren.lib.location;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.location.favorites.LocationFavoriteInfo;
import com.jalteren.lib.util.Enums;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.LocationsManager;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.SavedLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A process-wide singleton reached through getInstance; the private constructor keeps other code
 * from building a second cache.
 */
public class LocationsManagerAdapter implements IPlacesInfoProvider {

    private LocationEntity homeLocationEnity;
    private LocationEntity workLocationEnity;

    private List<LocationEntity> localPlaces;

    /**
     * Holds only non-Home, non-Work places. parseServerResponse can replace this list with the
     * caller's list rather than a copy, so other holders of that list see every change made here.
     */
    protected ArrayList<LocationEntity> otherLocationsList = new ArrayList<LocationEntity>();

    private static LocationsManagerAdapter locationManagerInstance;

    /**
     * Starts true, so the first synced request always goes to the server. Only a successful server
     * fetch sets it to false.
     */
    private boolean expired = true;

    /**
     * Stays -1 until refreshLastUpdateTS runs after a successful server fetch.
     */
    private long lastUpdateMS = -1L;

    /**
     * Localized labels read once from the first context. Home and Work entities are always renamed
     * to these, whatever name the server returns.
     */
    private String HomeNameInCurrentLocale;
    private String WorkNameInCurrentLocale;

    /**
     * Interval and duration are both 170 s, so onTick has nothing to do and only onFinish matters.
     * requestLocationEntities restarts the timer after each successful fetch, and clearCache
     * cancels it.
     */
    private CountDownTimer expirationTimer = new CountDownTimer(170 * 1000, 170 * 1000) {

        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            expired = true;
        }
    };

    private InternalLocationsDataAdapter locationsDataAdapter;

    /**
     * A single thread, so create, update, delete and bulk-save tasks never overlap and apply in
     * the order they were queued.
     */
    private ExecutorService dbExecutor;

    private LocationsManagerAdapter(Context context) {

        HomeNameInCurrentLocale = context.getResources().getString(R.string.home);
        WorkNameInCurrentLocale = context.getResources().getString(R.string.work);
        // Uses the application context so the database adapter does not hold the caller's context.
        locationsDataAdapter = new InternalLocationsDataAdapter(context.getApplicationContext());

        dbExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Builds the instance on the first call only. Later calls ignore their context, so the labels
     * stay in the locale of the first caller.
     */
    public static LocationsManagerAdapter getInstance(Context context) {
        if (locationManagerInstance == null) {
            locationManagerInstance = new LocationsManagerAdapter(context);
        }

        return locationManagerInstance;
    }

    /**
     * Any type other than Home or Work returns null. Other locations have to be looked up by id.
     */
    public LocationEntity getLocationEntityByType(Enums.PlaceType placeType) {

        if (placeType == Enums.PlaceType.Home) {
            return getHomeLocationEntity();
        }

        if (placeType == Enums.PlaceType.Work) {
            return getWorkLocationEntity();
        }

        return null;
    }

    public LocationEntity getHomeLocationEntity() {
        return homeLocationEnity;
    }

    public LocationEntity getWorkLocationEntity() {
        return workLocationEnity;
    }

    /**
     * Builds a new, unsaved entity with location id -1. Home always gets external id 0 and Work
     * gets 1. Other takes the list size plus 2, so with three other locations cached it gets 5.
     * Other entities get no name here.
     */
    public LocationEntity generateLocationEntity(Enums.PlaceType placeType) {

        LocationEntity entity = new LocationEntity();

        entity.setLocationId(-1);

        switch (placeType) {
            case Home:
                entity.setPlaceType(Enums.PlaceType.Home);
                entity.setLocationName(HomeNameInCurrentLocale);
                entity.setExternalId(0); // we should have 0 ext id for home entity
                break;

            case Work:
                entity.setPlaceType(Enums.PlaceType.Work);
                entity.setLocationName(WorkNameInCurrentLocale);
                entity.setExternalId(1); // we should have 1 as work id
                break;
            default:
                entity.setPlaceType(Enums.PlaceType.Other);
                entity.setExternalId(otherLocationsList.size() + 2); // ids for other locations starts from 2
                break;
        }
        return entity;
    }

    /**
     * Only Other entities are renamed here. Home and Work keep their localized labels from the
     * one-argument overload.
     */
    public LocationEntity generateLocationEntity(Enums.PlaceType type, String name, String address) {

        LocationEntity entity = generateLocationEntity(type);

        if (type == Enums.PlaceType.Other) {
            entity.setLocationName(verifyLocationEntityName(name, address));
        }
        return entity;
    }

    /**
     * Gives an Other location a name that differs, ignoring case, from the Home and Work labels
     * and from every cached other name. With both inputs empty the name becomes "Custom location".
     * An empty name takes the address. A name equal to a localized Home or Work label gets the
     * address appended. Example: the list holds "Gym" and "Gym(1)" in that order, and the name is
     * "Gym". The first entry matches, so counter becomes 1. generateUniqueName(1, "Gym") tries
     * "Gym(1)", finds it, and recurses to "Gym(2)", which is free. The later entry "Gym(1)" no
     * longer matches, so the result is "Gym(2)".
     */
    public String verifyLocationEntityName(String name, String address) {

        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(address)) {
            JalterenDebug.LogW("verifyLocationEntityName with empty values");
            name = "Custom location";
        }

        if (TextUtils.isEmpty(name)) {
            name = address;
        }
        // Runs only when an address is present. Otherwise a name equal to a label is kept as it
        // is.
        if (!TextUtils.isEmpty(address) && (name.equalsIgnoreCase(HomeNameInCurrentLocale) || name.equalsIgnoreCase(WorkNameInCurrentLocale))) {
            name += " " + address;
        }

        // The comparison goes on with the renamed value. An entry later in the list that equals
        // the new name raises the counter again.
        int counter = 0;
        for (LocationEntity currentEntity : otherLocationsList) {
            if (name.equalsIgnoreCase(currentEntity.getLocationName())) {
                counter++;
                name = generateUniqueName(counter, name);
            }
        }

        return name;
    }

    public void clearCache() {

        otherLocationsList.clear();
        homeLocationEnity = null;
        workLocationEnity = null;
        // Stops the timer and marks the cache stale, so the next request goes to the server. The
        // DB delete runs on dbExecutor after queued writes, and the calling thread waits for it.
        expirationTimer.cancel();
        expired = true;
        try {
            dbExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    locationsDataAdapter.deleteAll();
                }
            }).get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get() cleared, so callers further up can still see
            // it. The in-memory cache is already cleared at this point.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // A failure inside deleteAll comes back to the caller as an unchecked exception.
            throw new RuntimeException(e.getCause());
        }
    }

    /**
     * Reads the database on the calling thread, not on dbExecutor, so writes still queued there
     * may not be visible yet.
     */
    public void readLocationsFromDB(LocationUtils.LocationRequestCallback requestListener) {

        // parseServerResponse takes Home and Work out of this list in place, so the receiver and
        // localPlaces see only other locations. The cast inside it requires the adapter to return
        // an ArrayList.
        List<LocationEntity> localData = locationsDataAdapter.getAll();

        if (localData != null && !localData.isEmpty()) {
            // split stored data into home, work and other locations
            parseServerResponse(localData);

            // return data to receiver
            if (requestListener != null) {
                requestListener.onLocationsReceived(new ArrayList<LocationEntity>(localData));
            }
        } else {
            if (requestListener != null) {
                // With no stored data the cache is left as it was and the receiver gets an empty
                // list.
                requestListener.onLocationsReceived(new ArrayList<LocationEntity>());
            }
        }

        // Stores the same list that became otherLocationsList, or a null or empty result, as it
        // stands.
        this.localPlaces = localData;
    }

    /**
     * Tries name(counter), recursing with a higher counter while a cached name matches. Each
     * recursive call scans the whole list again, so the result matches no entry.
     */
    private String generateUniqueName(int counter, String name) {

        String locationName = name + "(" + counter + ")";

        for (LocationEntity currentEntity : otherLocationsList) {
            if (locationName.equalsIgnoreCase(currentEntity.getLocationName())) {
                counter++;
                locationName = generateUniqueName(counter, name);
            }
        }

        return locationName;
    }

    /**
     * Sends the entity to the server as a new location. The cache and database change only in
     * onResult, using the entity the server returns, not the one passed in.
     */
    public void requestCreateLocation(final LocationEntity entity, final LocationUtils.LocationOperationListener listener) {

        LocationsManager manager = new LocationsManager();

        GeoPoint geoLocation = new GeoPoint(entity.getLatitude(), entity.getLongitude());
        LocationsManager.SaveLocationOptions options = new LocationsManager.SaveLocationOptions(
                new SavedLocation(entity.getLocationName(), LocationUtils.convertPlaceType(entity.getPlaceType()),
                        entity.getAddress(), geoLocation));
        manager.saveLocation(options, new LocationsManager.ISaveLocationResponseListener() {

            @Override
            public void onResult(SavedLocation location) {

                LocationEntity newLocation = LocationUtils.convertLocation(location);

                Runnable runnable = new CreateLocationRunnable(newLocation);

                // The database insert is queued before the cache changes, and it can finish after
                // the listener runs.
                dbExecutor.execute(runnable);

                if (newLocation.getPlaceType() == Enums.PlaceType.Home) {
                    homeLocationEnity = newLocation;
                } else if (newLocation.getPlaceType() == Enums.PlaceType.Work) {

                    workLocationEnity = newLocation;
                } else {
                    if (otherLocationsList != null)
                        otherLocationsList.add(newLocation);
                }

                if (listener != null) {
                    listener.onComplete(newLocation);
                }
            }

            @Override
            public void onError(com.jalteren.sdk.Error error) {
                if (listener != null) {
                    CsStatus status = new CsStatus(error.getErrorId(), error.getErrorMessage());
                    listener.onError(entity, status);
                }
            }

        });
    }

    /**
     * The cached copy is updated in place, so an edit reaches the cache even before the server
     * answers. A server error does not undo it.
     */
    public void requestUpdateLocationByLocationId(LocationEntity locationEntity,
                                                  LocationUtils.LocationOperationListener locationRequestListener) {
        LocationEntity internalLocationEntity =
                findLocationEntityById(locationEntity.getLocationId());
        // The caller's fields are copied onto the cached entity, so the cache reflects the edit. An
        // id that is not in the cache (e.g. after clearCache) sends the caller's entity as it is.
        if (internalLocationEntity == null) {
            internalLocationEntity = locationEntity;
        } else {
            internalLocationEntity.set(locationEntity);
        }
        requestUpdateLocation(internalLocationEntity, locationRequestListener);
    }

    /**
     * Updates only the database on success, from the server's version. The cache is not touched
     * here, so an entity not already cached stays out of the cache.
     */
    public final void requestUpdateLocation(final LocationEntity entity, final LocationUtils.LocationOperationListener listener) {

        LocationsManager manager = new LocationsManager();
        LocationsManager.SaveLocationOptions updateOptions =
                new LocationsManager.SaveLocationOptions(LocationUtils.convertLocationEntity(entity));

        manager.saveLocation(updateOptions,
                new LocationsManager.ISaveLocationResponseListener() {
                    @Override
                    public void onResult(SavedLocation location) {
                        LocationEntity newLocation = LocationUtils.convertLocation(location);

                        dbExecutor.execute(new UpdateLocationRunnable(newLocation));

                        if (listener != null) {
                            listener.onComplete(newLocation);
                        }
                    }

                    @Override
                    public void onError(com.jalteren.sdk.Error error) {
                        if (listener != null) {
                            CsStatus status = new CsStatus(error.getErrorId(), error.getErrorMessage());
                            listener.onError(entity, status);
                        }
                    }
                });
    }

    public void requestDeleteLocation(final LocationEntity locationEntity,
                                      final LocationUtils.LocationOperationListener locationRequestListener) {

        LocationsManager manager = new LocationsManager();

        LocationsManager.DeleteLocationOptions deleteOptions =
                new LocationsManager.DeleteLocationOptions(Collections.singletonList(LocationUtils.convertLocationEntity(locationEntity)));
        // The cache and database are cleared only after the server confirms. On error both keep
        // the location.
        manager.deleteLocation(deleteOptions, new LocationsManager.IDeleteSavedLocationResponseListener() {

            @Override
            public void onResult(List<SavedLocation> deleted) {
                // Uses the id of the caller's entity, not any id in the server's deleted list.
                long locationId = locationEntity.getLocationId();

                // Deletes the local copy by the place id.
                dbExecutor.execute(new DeleteLocationRunnable(locationId));

                if (locationEntity.getPlaceType() == Enums.PlaceType.Home) {

                    homeLocationEnity = null;
                } else if (locationEntity.getPlaceType() == Enums.PlaceType.Work) {

                    workLocationEnity = null;
                } else {
                    if (otherLocationsList != null)
                        otherLocationsList.remove(locationEntity);
                }

                if (locationRequestListener != null) {
                    locationRequestListener.onComplete(locationEntity);
                }
            }

            @Override
            public void onError(com.jalteren.sdk.Error error) {
                if (locationRequestListener != null) {
                    locationRequestListener.
                            onError(locationEntity, new CsStatus(error.getErrorId(), error.getErrorMessage()));
                }
            }
        });
    }

    /**
     * Calls the server when forced, when the list is null, or when the timer has marked the cache
     * stale. Otherwise the receiver gets a shallow clone of the other locations: a new list
     * holding the same entity objects, so edits to them reach the cache.
     */
    public void requestLocationsServerSynched(LocationUtils.LocationRequestCallback requestListener, boolean force) {

        if (force || otherLocationsList == null || expired) {
            requestLocationEntities(requestListener);
        } else {
            if (requestListener != null)
                requestListener.onLocationsReceived((List<LocationEntity>) otherLocationsList.clone());
        }
    }

    public void requestLocationsServerSynched(LocationUtils.LocationRequestCallback requestListener) {
        requestLocationsServerSynched(requestListener, false);
    }

    // synch with server
    public void reorderListLocallyAndSave() {

        // Sorts the other locations in place by external id before saving.
        Collections.sort(otherLocationsList, new LocationEntityComparable());

        ArrayList<LocationEntity> localChanges = new ArrayList<LocationEntity>(otherLocationsList);

        // Home and Work go in at index 0 and 1 even when they are null, so the saved list always
        // starts with those two slots.
        localChanges.add(0, homeLocationEnity);
        localChanges.add(1, workLocationEnity);

        dbExecutor.execute(new SaveLocationsRunnable(localChanges));

        for (LocationEntity entity : otherLocationsList) {
            // Sends one server update per other location with no listener, so any failures are not
            // reported.
            requestUpdateLocation(entity, null);
        }

    }

    /**
     * Replaces the whole cache with the server's list. Other locations get external ids 2, 3, 4
     * and onward in server order, so ids change when the server order changes. The database
     * receives the full list, including Home and Work.
     */
    private void requestLocationEntities(final LocationUtils.LocationRequestCallback callback) {

        LocationsManager manager = new LocationsManager();
        manager.getSavedLocations(null, new LocationsManager.IGetSavedLocationsResponseListener() {
            @Override
            public void onResult(List<SavedLocation> locations) {

                ArrayList<LocationEntity> locationsFullCopy = new ArrayList<LocationEntity>();

                // The cache is reset before the loop. If the server has no Home or Work entry,
                // those fields stay null.
                homeLocationEnity = null;
                workLocationEnity = null;
                otherLocationsList.clear();

                int externalId = 2;
                for (SavedLocation location: locations) {
                    LocationEntity entity = LocationUtils.convertLocation(location);
                    locationsFullCopy.add(entity);
                    if (location.getType() == SavedLocation.LocationType.HOME) {
                        homeLocationEnity = entity;
                        homeLocationEnity.setLocationName(LocationsManagerAdapter.this.HomeNameInCurrentLocale);
                    } else if (location.getType() == SavedLocation.LocationType.WORK) {

                        workLocationEnity = entity;
                        workLocationEnity.setLocationName(WorkNameInCurrentLocale);
                    } else {
                        entity.setExternalId(externalId);
                        otherLocationsList.add(entity);
                        ++externalId;
                    }
                }

                // The cache is fresh only from here on, after the loop has filled it.
                expired = false;

                // start() restarts the countdown, so each fetch gives another full 170 s before
                // the cache is marked stale.
                expirationTimer.start();
                refreshLastUpdateTS();

                Runnable runnable = new SaveLocationsRunnable(locationsFullCopy);

                dbExecutor.execute(runnable);

                if (callback != null) {
                    // The receiver gets a copy of the other locations only. Home and Work stay
                    // in their own fields.
                    callback.onLocationsReceived(new ArrayList<LocationEntity>(otherLocationsList));
                }
            }

            @Override
            public void onError(com.jalteren.sdk.Error error) {
                if (callback != null) {

                    // Passes the live cache list, not a copy, with whatever it held before the
                    // failed request.
                    callback.onError(otherLocationsList,
                            new CsStatus(error.getErrorId(), error.getErrorMessage()));
                }
            }
        });
    }


    /**
     * Moves Home and Work entries into their fields and removes them from the given list. The rest
     * of the list then becomes otherLocationsList itself. A null argument leaves all state
     * unchanged. The cast fails unless the argument is an ArrayList.
     */
    protected void parseServerResponse(List<LocationEntity> locations) {

        if (locations != null) {

            homeLocationEnity = null;
            workLocationEnity = null;

            Iterator<LocationEntity> it = locations.iterator();

            while (it.hasNext()) {

                LocationEntity currentEntity = it.next();

                if (currentEntity.getPlaceType() == Enums.PlaceType.Home) {
                    homeLocationEnity = currentEntity;
                    homeLocationEnity.setLocationName(HomeNameInCurrentLocale);
                    homeLocationEnity.setPlaceType(Enums.PlaceType.Home);
                    // Removing through the iterator lets the loop drop entries while it walks the
                    // list, without a ConcurrentModificationException.
                    it.remove();
                } else if (currentEntity.getPlaceType() == Enums.PlaceType.Work) {
                    workLocationEnity = currentEntity;
                    workLocationEnity.setLocationName(WorkNameInCurrentLocale);
                    workLocationEnity.setPlaceType(Enums.PlaceType.Work);
                    it.remove();
                }
            }

            otherLocationsList = (ArrayList<LocationEntity>) locations;

        }
    }

    /**
     * Checks Home, then Work, then the other list in order, and returns the first entity with this
     * id, or null when none matches.
     */
    protected LocationEntity findLocationEntityById(long locationid) {

        LocationEntity result = null;

        if (homeLocationEnity != null &&
                homeLocationEnity.getLocationId() == locationid) {
            result = homeLocationEnity;
        } else if (workLocationEnity != null &&
                workLocationEnity.getLocationId() == locationid) {
            result = workLocationEnity;
        } else {
            for (LocationEntity currentEntity : otherLocationsList) {
                if (currentEntity.getLocationId() == locationid) {
                    result = currentEntity;
                    break;
                }

            }
        }
        return result;
    }

    public void refreshLastUpdateTS() {
        // Takes the time from CsDataStore's server clock, so getLastUpdateTime uses the server's
        // time base.
        lastUpdateMS = CsDataStore.getInstance().getServerTimeMs();
    }

    @Override
    public boolean isLocationIdPresent(int locationID) {
        return (findLocationEntity(locationID) != null);
    }

    /**
     * Orders entities ascending by external id, so Home (0) and Work (1) would sort before other
     * locations, which start at 2.
     */
    class LocationEntityComparable implements Comparator<LocationEntity> {

        public int compare(LocationEntity left, LocationEntity right) {
            return (left.getExternalId() < right.getExternalId() ? -1 : (left.getExternalId() == right.getExternalId() ? 0 : 1));
        }

    }

    @Override
    public long getLastUpdateTime() {
        return lastUpdateMS;
    }

    /**
     * The same search as findLocationEntityById, taking an int id for IPlacesInfoProvider.
     */
    @Override
    public LocationEntity findLocationEntity(int locationID) {

        LocationEntity result = null;

        if (homeLocationEnity != null &&
                homeLocationEnity.getLocationId() == locationID) {
            result = homeLocationEnity;
        } else if (workLocationEnity != null &&
                workLocationEnity.getLocationId() == locationID) {
            result = workLocationEnity;
        } else {
            for (LocationEntity currentEntity : otherLocationsList) {
                if (currentEntity.getLocationId() == locationID) {
                    result = currentEntity;
                    break;
                }

            }
        }
        return result;
    }

    /**
     * Returns what the last readLocationsFromDB call stored: null before any read, and possibly
     * the same list object as otherLocationsList.
     */
    public List<LocationEntity> getLocalPlaces() {
        return localPlaces;
    }

    ////////// RUNNABLES //////////

    private class CreateLocationRunnable implements Runnable {

        LocationEntity location;

        public CreateLocationRunnable(LocationEntity location) {
            this.location = location;
        }

        @Override
        public void run() {

            locationsDataAdapter.create(location);
        }
    }

    private class UpdateLocationRunnable implements Runnable {

        LocationEntity location;

        public UpdateLocationRunnable(LocationEntity location) {
            this.location = location;
        }

        @Override
        public void run() {

            locationsDataAdapter.update(location);
        }
    }

    private class DeleteLocationRunnable implements Runnable {

        long locationId;

        public DeleteLocationRunnable(long locationId) {
            this.locationId = locationId;
        }

        @Override
        public void run() {

            locationsDataAdapter.delete(locationId);
        }
    }

    private class SaveLocationsRunnable implements Runnable {

        List<LocationEntity> locations;

        public SaveLocationsRunnable(List<LocationEntity> locations) {
            this.locations = locations;
        }

        @Override
        public void run() {

            if (locations.size() > 0) {
                UserPreferences.setHasPlaces(true);
            }

            // Receives the list built by the caller, such as the full server copy or a reordered
            // list that starts with Home and Work slots.
            locationsDataAdapter.saveServerLocations(locations);
        }
    }
}
