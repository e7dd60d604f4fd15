/*
 * Gives a places filter fragment its event bus and the MapPreferences bound under the "remote"
 * qualifier. Each call overwrites the previous value.
 */
package app.ui.injection;

import com.jalteren.android.app.ui.fragments.PlacesFiltersFragment;

import javax.inject.Named;

import app.model.Listener;
import app.ui.settings.MapPreferences;

/**
 * Assigns dependencies directly to fields.
 */
public final class PlacesFiltersFragmentInjector {
    public static void injectEventBus(PlacesFiltersFragment placesFiltersFragment, Listener instance) {
        placesFiltersFragment.eventBus = instance;
    }

    /**
     * Uses the same "remote" qualifier as BaseFragment's remoteRepository, so both draw from the
     * same qualified binding.
     */
    @Named("remote")
    public static void injectPreferences(PlacesFiltersFragment placesFiltersFragment, MapPreferences instance) {
        placesFiltersFragment.preferences = instance;
    }
}
