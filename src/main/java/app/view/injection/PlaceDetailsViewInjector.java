package app.view.injection;

import com.jalteren.android.app.ui.view.PlaceDetailsView;

import app.model.Listener;
import app.routes.remote.RouteCache;

public final class PlaceDetailsViewInjector {
    public static void injectService(final PlaceDetailsView instance, final Listener service) {
        // service is stored in eventBus.
        instance.eventBus = service;
    }

    public static void injectRouteService(final PlaceDetailsView instance,
        final RouteCache routeService) {
        // routeService is stored in the routeFinder field.
        instance.routeFinder = routeService;
    }
}
