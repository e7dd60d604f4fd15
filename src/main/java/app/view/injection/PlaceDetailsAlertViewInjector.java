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

    public static void injectPresenter(final PlaceDetailsAlertView instance,
        final SavedLocationsManager presenter) {
        instance.presenter = presenter;
    }

    public static void injectEventTracker(final PlaceDetailsAlertView instance,
        final CancellableRegistry eventTracker) {
        instance.eventTracker = eventTracker;
    }

    public static void injectTravelTimeProvider(final PlaceDetailsAlertView instance,
        final RouteCache travelTimeProvider) {
        instance.travelTimeProvider = travelTimeProvider;
    }
}
