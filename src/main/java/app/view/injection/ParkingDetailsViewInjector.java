/*
 * Assigns the given event bus to the public eventBus field of a ParkingDetailsView.
 */
package app.view.injection;

import com.jalteren.android.app.ui.view.ParkingDetailsView;

import app.model.Listener;

public final class ParkingDetailsViewInjector {
    public static void injectEventBus(final ParkingDetailsView instance, final Listener eventBus) {
        instance.eventBus = eventBus;
    }
}
