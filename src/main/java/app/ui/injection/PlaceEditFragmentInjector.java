package app.ui.injection;

import com.jalteren.android.app.ui.fragments.PlaceEditFragment;
import com.jalteren.sdk.tools.leaderboard.LeaderboardService;

import javax.inject.Named;

import app.data.CachedGeocoder;
import app.places.SavedLocationsManager;
import app.util.CancellableRegistry;
import app.util.RefCounter;

/**
 * Each method assigns one dependency straight to a PlaceEditFragment field. Method and field names
 * differ: injectEventBus sets subscriptions, injectPlaceRepository sets placesRepository, and
 * injectLocationProvider sets searchHelper.
 */
public final class PlaceEditFragmentInjector {
    public static void injectLeaderboardService(PlaceEditFragment placeEditFragment, LeaderboardService instance) {
        placeEditFragment.leaderboardService = instance;
    }

    public static void injectPlaceRepository(PlaceEditFragment placeEditFragment, SavedLocationsManager instance) {
        placeEditFragment.placesRepository = instance;
    }

    public static void injectEventBus(PlaceEditFragment placeEditFragment, CancellableRegistry instance) {
        placeEditFragment.subscriptions = instance;
    }

    @Named("ReferencedCappuccinoIdlingResource")
    public static void injectIdlingResource(PlaceEditFragment placeEditFragment, RefCounter instance) {
        placeEditFragment.idlingResource = instance;
    }

    public static void injectLocationProvider(PlaceEditFragment placeEditFragment, CachedGeocoder instance) {
        placeEditFragment.searchHelper = instance;
    }
}
