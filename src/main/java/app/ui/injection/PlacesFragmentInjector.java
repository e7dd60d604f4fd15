/*
 * Wires the main places fragment to its collaborators: caching, saved places, routes, users,
 * request cancelling and an event bus. Each method sets one field and checks nothing, so a null
 * value is stored as given, and the calls can run in any order.
 */
package app.ui.injection;

import com.jalteren.android.app.ui.fragments.PlacesFragment;
import com.jalteren.sdk.UserManager;

import javax.inject.Named;

import app.cache.CacheController;
import app.model.Listener;
import app.places.SavedLocationsManager;
import app.routes.remote.RouteCache;
import app.ui.settings.MapPreferences;
import app.util.CancellableRegistry;
import app.util.RefCounter;

/**
 * Each method assigns one dependency to a PlacesFragment field.
 */
public final class PlacesFragmentInjector {
    public static void injectEventBus(PlacesFragment placesFragment, Listener instance) {
        placesFragment.eventBus = instance;
    }

    public static void injectItineraryManager(PlacesFragment placesFragment, CacheController instance) {
        placesFragment.itineraryManager = instance;
    }

    public static void injectPlacesManager(PlacesFragment placesFragment, SavedLocationsManager instance) {
        placesFragment.placesManager = instance;
    }

    @Named("remote")
    public static void injectRemoteConfig(PlacesFragment placesFragment, MapPreferences instance) {
        placesFragment.remoteConfig = instance;
    }

    public static void injectRequestManager(PlacesFragment placesFragment, CancellableRegistry instance) {
        placesFragment.requestManager = instance;
    }

    /**
     * The same named RefCounter qualifier appears in the search, route forecast and place edit
     * injectors, so they all draw from one binding.
     */
    @Named("ReferencedCappuccinoIdlingResource")
    public static void injectIdlingResource(PlacesFragment placesFragment, RefCounter instance) {
        placesFragment.idlingResource = instance;
    }

    public static void injectRoutesManager(PlacesFragment placesFragment, RouteCache instance) {
        placesFragment.routesManager = instance;
    }

    public static void injectUserManager(PlacesFragment placesFragment, UserManager instance) {
        placesFragment.userManager = instance;
    }
}
