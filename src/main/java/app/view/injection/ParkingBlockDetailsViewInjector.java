package app.view.injection;

import com.jalteren.android.app.ui.view.ParkingBlockDetailsView;

import app.model.Listener;

public final class ParkingBlockDetailsViewInjector {
    public static void injectService(final ParkingBlockDetailsView instance,
        final Listener service) {
        // The parameter named service is stored in eventBus.
        instance.eventBus = service;
    }
}
