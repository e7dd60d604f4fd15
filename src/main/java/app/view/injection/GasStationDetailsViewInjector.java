package app.view.injection;

import com.jalteren.android.app.ui.view.GasStationDetailsView;

import app.model.Listener;

public final class GasStationDetailsViewInjector {
    public static void injectService(final GasStationDetailsView instance,
        final Listener service) {
        // The parameter named service is stored in eventBus.
        instance.eventBus = service;
    }
}
