package app.ui.injection;

import com.jalteren.android.app.ui.fragments.RouteForecastFragment;

import javax.inject.Named;

import app.routes.remote.RouteCache;
import app.util.CancellableRegistry;
import app.util.RefCounter;

/**
 * Assigns dependencies directly: injectEventBus sets requestQueue, injectSettings sets
 * routeService, and injectIdlingResource sets idlingResource.
 */
public final class RouteForecastFragmentInjector {
    public static void injectEventBus(RouteForecastFragment routeForecastFragment, CancellableRegistry instance) {
        routeForecastFragment.requestQueue = instance;
    }

    @Named("ReferencedCappuccinoIdlingResource")
    public static void injectIdlingResource(RouteForecastFragment routeForecastFragment, RefCounter instance) {
        routeForecastFragment.idlingResource = instance;
    }

    public static void injectSettings(RouteForecastFragment routeForecastFragment, RouteCache instance) {
        routeForecastFragment.routeService = instance;
    }
}
