/*
 * Wires a place-editing fragment to its services without calling any constructor. The fragment
 * must already exist when these methods run, and each call overwrites its field.
 */
package app.ui.injection;

import com.jalteren.android.app.ui.fragments.PlaceEditFragment;
import com.jalteren.sdk.tools.leaderboard.LeaderboardService;

import javax.inject.Named;

import app.data.CachedGeocoder;
import app.places.SavedLocationsManager;
import app.util.CancellableRegistry;
import app.util.RefCounter;

/**
 * Each method assigns one dependency straight to a PlaceEditFragment field.
 */
public final class PlaceEditFragmentInjector {
    /**
     * No check is made on the value, so a null instance is stored as given.
     */
    public static void injectLeaderboardService(PlaceEditFragment placeEditFragment, LeaderboardService instance) {
        placeEditFragment.leaderboardService = instance;
    }

    public static void injectPlacesRepository(PlaceEditFragment placeEditFragment, SavedLocationsManager instance) {
        placeEditFragment.placesRepository = instance;
    }

    public static void injectSubscriptions(PlaceEditFragment placeEditFragment, CancellableRegistry instance) {
        placeEditFragment.subscriptions = instance;
    }

    @Named("ReferencedCappuccinoIdlingResource")
    public static void injectIdlingResource(PlaceEditFragment placeEditFragment, RefCounter instance) {
        placeEditFragment.idlingResource = instance;
    }

    public static void injectSearchHelper(PlaceEditFragment placeEditFragment, CachedGeocoder instance) {
        placeEditFragment.searchHelper = instance;
    }
}
