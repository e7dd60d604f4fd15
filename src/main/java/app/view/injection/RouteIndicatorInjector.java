/*
 * Assigns the given event bus to the public eventBus field of a RouteIndicator.
 */
package app.view.injection;

import com.jalteren.android.app.ui.view.RouteIndicator;

import app.model.Listener;

public final class RouteIndicatorInjector {
    public static void injectEventBus(final RouteIndicator instance, final Listener eventBus) {
        instance.eventBus = eventBus;
    }
}
