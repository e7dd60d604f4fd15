/*
 * Assigns a RouteNavigator's eventBus directly, replacing the injected value.
 */
package app.map.navigation;

import app.model.Listener;

public final class RouteNavigatorInjector {
    public static void injectEventBus(RouteNavigator instance, Listener eventBus) {
        instance.eventBus = eventBus;
    }
}
