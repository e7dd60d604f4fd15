package app.view.injection;

import com.jalteren.android.app.ui.view.PlaceDetailsRouteInfoView;

import app.model.Listener;

public final class PlaceDetailsRouteInfoViewInjector {
    public static void injectService(final PlaceDetailsRouteInfoView instance,
        final Listener service) {
        // The parameter named service is stored in the bus field.
        instance.bus = service;
    }
}
