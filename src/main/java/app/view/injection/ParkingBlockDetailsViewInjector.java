/*
 * Assigns the given event bus to the public eventBus field of a ParkingBlockDetailsView.
 */
package app.view.injection;

import com.jalteren.android.app.ui.view.ParkingBlockDetailsView;

import app.model.Listener;

public final class ParkingBlockDetailsViewInjector {
    public static void injectEventBus(final ParkingBlockDetailsView instance,
        final Listener eventBus) {
        instance.eventBus = eventBus;
    }
}
