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
 * Field setters for MapHostFragment, one field each. injectMapSettings sets parkingSettings,
 * injectEventBus sets requestQueue, injectSearchStore sets searchManager, injectRouteStore sets
 * overlayDataSource, and injectPreferences sets eventBus.
 */
public final class MapHostFragmentInjector {
    public static void injectCameraManager(MapHostFragment instance, CameraManager cameraManager) {
        instance.cameraManager = cameraManager;
    }

    public static void injectSlowdownsManager(MapHostFragment instance, DangerousSlowdownsManager dangerousSlowdownsManager) {
        instance.dangerousSlowdownsManager = dangerousSlowdownsManager;
    }

    public static void injectPreferences(MapHostFragment instance, Listener eventBus) {
        instance.bus = eventBus;
    }

    public static void injectGasStationManager(MapHostFragment instance, GasStationManager gasStationManager) {
        instance.gasStationManager = gasStationManager;
    }

    public static void injectIncidentStore(MapHostFragment instance, LocalIncidentsManager incidentsRepository) {
        instance.incidentsManager = incidentsRepository;
    }

    public static void injectMapSettings(MapHostFragment instance, ParkingInfoCache parkingSettings) {
        instance.parkingVisibilityRules = parkingSettings;
    }

    public static void injectParkingManager(MapHostFragment instance, ParkingManager parkingManager) {
        instance.parkingManager = parkingManager;
    }

    public static void injectLocationSource(MapHostFragment instance, SavedLocationsManager placesRepository) {
        instance.placesManager = placesRepository;
    }

    /**
     * Same "remote" MapPreferences binding as the map filters and search results map fragments;
     * here it goes into featureFlags.
     */
    @Named("remote")
    public static void injectRemoteSource(MapHostFragment instance, MapPreferences featureFlags) {
        instance.mapLayerSettings = featureFlags;
    }

    public static void injectEventBus(MapHostFragment instance, CancellableRegistry requestQueue) {
        instance.requestRegistry = requestQueue;
    }

    /**
     * Same "CappuccinoIdlingResource" qualifier that the search results fragment uses for its
     * idlingResource field.
     */
    @Named("CappuccinoIdlingResource")
    public static void injectIdlingResource(MapHostFragment instance, com.metova.cappuccino.CappuccinoResourceWatcher idlingResource) {
        instance.idlingResource = idlingResource;
    }

    public static void injectSearchStore(MapHostFragment instance, CachedGeocoder searchManager) {
        instance.searchManager = searchManager;
    }

    public static void injectRouteStore(MapHostFragment instance, PlacesSearchManager overlayDataSource) {
        instance.overlayContext = overlayDataSource;
    }
}
