package app.view.injection;

import com.jalteren.android.app.ui.view.RouteIndicator;

import app.model.Listener;

public final class RouteIndicatorInjector {
    public static void injectService(final RouteIndicator instance, final Listener service) {
        // The parameter named service is stored in eventBus.
        instance.eventBus = service;
    }
}
