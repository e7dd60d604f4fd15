/*
 * Static setters for SearchResultsMapFragment, each writing one dependency into a public field:
 * the event bus, saved locations, remote map preferences and place search. The calls are
 * independent, overwrite any earlier value and check nothing for null.
 */
package app.ui.injection;

import com.jalteren.android.app.ui.fragments.SearchResultsMapFragment;

import app.data.PlacesSearchManager;
import app.model.Listener;
import app.places.SavedLocationsManager;
import app.ui.settings.MapPreferences;

import javax.inject.Named;

/**
 * Field setters for SearchResultsMapFragment, one field each. injectPlacesSearchManager sets the
 * PlacesSearchManager.
 */
public final class SearchResultsMapFragmentInjector {
    public static void injectEventBus(SearchResultsMapFragment instance, Listener eventBus) {
        instance.eventBus = eventBus;
    }

    /**
     * A SavedLocationsManager is stored in the field named placesDataSource.
     */
    public static void injectPlacesDataSource(SearchResultsMapFragment instance, SavedLocationsManager placesDataSource) {
        instance.placesDataSource = placesDataSource;
    }

    /**
     * Expects the "remote" MapPreferences binding, the same qualifier the map filters and map host
     * setters use.
     */
    @Named("remote")
    public static void injectRemoteSettings(SearchResultsMapFragment instance, MapPreferences remoteSettings) {
        instance.remoteSettings = remoteSettings;
    }

    public static void injectPlacesSearchManager(SearchResultsMapFragment instance, PlacesSearchManager placesSearchManager) {
        instance.placesSearchManager = placesSearchManager;
    }
}
