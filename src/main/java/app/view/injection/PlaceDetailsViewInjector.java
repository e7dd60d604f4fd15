/*
 * Sets a PlaceDetailsView's eventBus field and its routeFinder field, which receives a RouteCache.
 * Each static setter writes one field and checks nothing.
 */
package app.view.injection;

import com.jalteren.android.app.ui.view.PlaceDetailsView;

import app.model.Listener;
import app.routes.remote.RouteCache;

public final class PlaceDetailsViewInjector {
    public static void injectEventBus(final PlaceDetailsView instance, final Listener eventBus) {
        instance.eventBus = eventBus;
    }

    public static void injectRouteFinder(final PlaceDetailsView instance,
        final RouteCache routeFinder) {
        instance.routeFinder = routeFinder;
    }
}
