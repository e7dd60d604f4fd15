package app.view.injection;

import com.jalteren.android.app.ui.view.ParkingDetailsView;

import app.model.Listener;

public final class ParkingDetailsViewInjector {
    public static void injectService(final ParkingDetailsView instance, final Listener service) {
        // The parameter named service is stored in eventBus.
        instance.eventBus = service;
    }
}
