package app.view.injection;

import com.jalteren.android.app.ui.view.PlaceDetailsAlertView;

import app.model.Listener;
import app.places.SavedLocationsManager;
import app.routes.remote.RouteCache;
import app.util.CancellableRegistry;

/**
 * Each method sets one public field; most field names differ from the parameters.
 */
public final class PlaceDetailsAlertViewInjector {
    public static void injectService(final PlaceDetailsAlertView instance,
        final Listener service) {
        // service is stored in eventBus.
        instance.eventBus = service;
    }

    public static void injectPlaceStore(final PlaceDetailsAlertView instance,
        final SavedLocationsManager placeStore) {
        // placeStore is stored in the presenter field.
        instance.presenter = placeStore;
    }

    public static void injectSettings(final PlaceDetailsAlertView instance,
        final CancellableRegistry settings) {
        // settings is stored in eventTracker.
        instance.eventTracker = settings;
    }

    public static void injectRouteService(final PlaceDetailsAlertView instance,
        final RouteCache routeService) {
        // routeService is stored in travelTimeProvider.
        instance.travelTimeProvider = routeService;
    }
}
