/*
 * Assigns the given event bus to the public eventBus field of a ParkingLotDetailsView.
 */
package app.view.injection;

import com.jalteren.android.app.ui.view.ParkingLotDetailsView;

import app.model.Listener;

public final class ParkingLotDetailsViewInjector {
    public static void injectEventBus(final ParkingLotDetailsView instance,
        final Listener eventBus) {
        instance.eventBus = eventBus;
    }
}
