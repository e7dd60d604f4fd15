/*
 * Gives a PlaceDetailsAlertView its event bus, saved-locations manager, CancellableRegistry and
 * RouteCache through four static setters. Each writes one different field exactly as passed, with
 * no null check, so the order of calls does not change the result. A second call for the same
 * field replaces the earlier value.
 */
package app.view.injection;

import com.jalteren.android.app.ui.view.PlaceDetailsAlertView;

import app.model.Listener;
import app.places.SavedLocationsManager;
import app.routes.remote.RouteCache;
import app.util.CancellableRegistry;

/**
 * Each method sets one public field.
 */
public final class PlaceDetailsAlertViewInjector {
    public static void injectEventBus(final PlaceDetailsAlertView instance,
        final Listener eventBus) {
        instance.eventBus = eventBus;
    }

    public static void injectSavedLocationsManager(final PlaceDetailsAlertView instance,
        final SavedLocationsManager savedLocationsManager) {
        instance.savedLocationsManager = savedLocationsManager;
    }

    public static void injectCancellableRegistry(final PlaceDetailsAlertView instance,
        final CancellableRegistry cancellableRegistry) {
        instance.cancellableRegistry = cancellableRegistry;
    }

    public static void injectRouteCache(final PlaceDetailsAlertView instance,
        final RouteCache routeCache) {
        instance.routeCache = routeCache;
    }
}
