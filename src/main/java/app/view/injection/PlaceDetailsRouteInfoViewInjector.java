/*
 * Assigns the given event bus to a PlaceDetailsRouteInfoView's public field named bus.
 */
package app.view.injection;

import com.jalteren.android.app.ui.view.PlaceDetailsRouteInfoView;

import app.model.Listener;

public final class PlaceDetailsRouteInfoViewInjector {
    public static void injectBus(final PlaceDetailsRouteInfoView instance,
        final Listener bus) {
        instance.bus = bus;
    }
}
