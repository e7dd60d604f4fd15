/*
 * Gives a route forecast fragment its request registry, its route cache and a named RefCounter,
 * overwriting each field on every call.
 */
package app.ui.injection;

import com.jalteren.android.app.ui.fragments.RouteForecastFragment;

import javax.inject.Named;

import app.routes.remote.RouteCache;
import app.util.CancellableRegistry;
import app.util.RefCounter;

/**
 * Assigns dependencies directly.
 */
public final class RouteForecastFragmentInjector {
    public static void injectRequestQueue(RouteForecastFragment routeForecastFragment, CancellableRegistry instance) {
        routeForecastFragment.requestQueue = instance;
    }

    /**
     * The qualifier name must match the binding's name exactly. The places, search and place edit
     * injectors use the same name.
     */
    @Named("ReferencedCappuccinoIdlingResource")
    public static void injectIdlingResource(RouteForecastFragment routeForecastFragment, RefCounter instance) {
        routeForecastFragment.idlingResource = instance;
    }

    public static void injectRouteService(RouteForecastFragment routeForecastFragment, RouteCache instance) {
        routeForecastFragment.routeService = instance;
    }
}
