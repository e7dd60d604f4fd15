package app.view.injection;

import com.jalteren.android.app.ui.view.ParkingLotDetailsView;

import app.model.Listener;

public final class ParkingLotDetailsViewInjector {
    public static void injectService(final ParkingLotDetailsView instance,
        final Listener service) {
        // The parameter named service is stored in eventBus.
        instance.eventBus = service;
    }
}
