/*
 * Static setters that each write one dependency into a public field of MapHostFragment. They cover
 * map data managers for cameras, slowdowns, gas stations, parking and incidents, as well as the
 * event bus, saved places, geocoding, place search, map preferences, a request registry and an
 * idling resource. Each setter is independent of the others and overwrites the field without a
 * null check.
 */
package app.ui.injection;

import com.jalteren.android.app.ui.fragments.MapHostFragment;
import com.jalteren.sdk.CameraManager;
import com.jalteren.sdk.DangerousSlowdownsManager;
import com.jalteren.sdk.GasStationManager;
import com.jalteren.sdk.ParkingManager;

import app.data.CachedGeocoder;
import app.data.PlacesSearchManager;
import app.incidents.LocalIncidentsManager;
import app.model.Listener;
import app.parking.ParkingInfoCache;
import app.places.SavedLocationsManager;
import app.ui.settings.MapPreferences;
import app.util.CancellableRegistry;

import javax.inject.Named;

/**
 * Field setters for MapHostFragment, one field each.
 */
public final class MapHostFragmentInjector {
    public static void injectCameraManager(MapHostFragment instance, CameraManager cameraManager) {
        instance.cameraManager = cameraManager;
    }

    /**
     * Sets the manager for dangerous slowdowns, one of several map data sources passed in through
     * separate setters.
     */
    public static void injectDangerousSlowdownsManager(MapHostFragment instance, DangerousSlowdownsManager dangerousSlowdownsManager) {
        instance.dangerousSlowdownsManager = dangerousSlowdownsManager;
    }

    public static void injectBus(MapHostFragment instance, Listener bus) {
        instance.bus = bus;
    }

    public static void injectGasStationManager(MapHostFragment instance, GasStationManager gasStationManager) {
        instance.gasStationManager = gasStationManager;
    }

    public static void injectIncidentsManager(MapHostFragment instance, LocalIncidentsManager incidentsManager) {
        instance.incidentsManager = incidentsManager;
    }

    /**
     * A ParkingInfoCache is stored in the field named parkingVisibilityRules; the parking data
     * itself comes in separately through injectParkingManager.
     */
    public static void injectParkingVisibilityRules(MapHostFragment instance, ParkingInfoCache parkingVisibilityRules) {
        instance.parkingVisibilityRules = parkingVisibilityRules;
    }

    public static void injectParkingManager(MapHostFragment instance, ParkingManager parkingManager) {
        instance.parkingManager = parkingManager;
    }

    public static void injectPlacesManager(MapHostFragment instance, SavedLocationsManager placesManager) {
        instance.placesManager = placesManager;
    }

    /**
     * Same "remote" MapPreferences binding as the map filters and search results map fragments;
     * here it goes into mapLayerSettings.
     */
    @Named("remote")
    public static void injectMapLayerSettings(MapHostFragment instance, MapPreferences mapLayerSettings) {
        instance.mapLayerSettings = mapLayerSettings;
    }

    /**
     * The CancellableRegistry goes into requestRegistry, the same registry type the leaderboard
     * and search results fragments receive.
     */
    public static void injectRequestRegistry(MapHostFragment instance, CancellableRegistry requestRegistry) {
        instance.requestRegistry = requestRegistry;
    }

    /**
     * Takes the watcher qualified "CappuccinoIdlingResource", the same qualifier the search
     * results fragment uses for its idlingResource field.
     */
    @Named("CappuccinoIdlingResource")
    public static void injectIdlingResource(MapHostFragment instance, com.metova.cappuccino.CappuccinoResourceWatcher idlingResource) {
        instance.idlingResource = idlingResource;
    }

    /**
     * The field named searchManager receives a CachedGeocoder; place search is set separately by
     * injectPlacesSearchManager.
     */
    public static void injectSearchManager(MapHostFragment instance, CachedGeocoder searchManager) {
        instance.searchManager = searchManager;
    }

    public static void injectPlacesSearchManager(MapHostFragment instance, PlacesSearchManager placesSearchManager) {
        instance.placesSearchManager = placesSearchManager;
    }
}
