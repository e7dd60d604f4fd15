/*
 * Assigns the given event bus to the public eventBus field of a GasStationDetailsView.
 */
package app.view.injection;

import com.jalteren.android.app.ui.view.GasStationDetailsView;

import app.model.Listener;

public final class GasStationDetailsViewInjector {
    public static void injectEventBus(final GasStationDetailsView instance,
        final Listener eventBus) {
        instance.eventBus = eventBus;
    }
}
