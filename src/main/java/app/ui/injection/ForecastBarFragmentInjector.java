package app.ui.injection;

import com.jalteren.android.app.ui.fragments.ForecastBarFragment;

import app.model.Listener;

public final class ForecastBarFragmentInjector {
    /**
     * injectEventBus stores the Listener in the eventBus field.
     */
    public static void injectEventBus(ForecastBarFragment forecastBarFragment, Listener instance) {
        forecastBarFragment.eventBus = instance;
    }
}
