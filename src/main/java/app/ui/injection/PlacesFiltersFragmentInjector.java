package app.ui.injection;

import com.jalteren.android.app.ui.fragments.PlacesFiltersFragment;

import javax.inject.Named;

import app.model.Listener;
import app.ui.settings.MapPreferences;

/**
 * Assigns dependencies directly to fields. injectAnalytics sets eventBus, and
 * injectRemoteRepository sets preferences.
 */
public final class PlacesFiltersFragmentInjector {
    public static void injectAnalytics(PlacesFiltersFragment placesFiltersFragment, Listener instance) {
        placesFiltersFragment.eventBus = instance;
    }

    @Named("remote")
    public static void injectRemoteRepository(PlacesFiltersFragment placesFiltersFragment, MapPreferences instance) {
        placesFiltersFragment.preferences = instance;
    }
}
