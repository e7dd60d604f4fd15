package app.ui.injection;

import com.jalteren.android.app.ui.fragments.SearchResultsMapFragment;

import app.data.PlacesSearchManager;
import app.model.Listener;
import app.places.SavedLocationsManager;
import app.ui.settings.MapPreferences;

import javax.inject.Named;

/**
 * Field setters for SearchResultsMapFragment, one field each. injectPreferences sets eventBus, and
 * injectRouteStore sets the PlacesSearchManager.
 */
public final class SearchResultsMapFragmentInjector {
    public static void injectPreferences(SearchResultsMapFragment instance, Listener eventBus) {
        instance.eventBus = eventBus;
    }

    public static void injectLocationSource(SearchResultsMapFragment instance, SavedLocationsManager locationsService) {
        instance.placesDataSource = locationsService;
    }

    /**
     * The "remote" qualifier picks the same MapPreferences binding used by the map filters and map
     * host fragments.
     */
    @Named("remote")
    public static void injectRemoteSource(SearchResultsMapFragment instance, MapPreferences remoteSource) {
        instance.remoteSettings = remoteSource;
    }

    public static void injectRouteStore(SearchResultsMapFragment instance, PlacesSearchManager routeStore) {
        instance.placeSettings = routeStore;
    }
}
