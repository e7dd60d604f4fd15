/*
 * Assigns a BaseFragment's event bus and its "remote"-qualified MapPreferences by writing straight
 * to the public fields. Each call overwrites the previous value.
 */
package app.ui.injection;

import javax.inject.Named;

import app.model.Listener;
import app.ui.settings.MapPreferences;

public final class BaseFragmentInjector {
    public static void injectEventBus(BaseFragment baseFragment, Listener instance) {
        baseFragment.eventBus = instance;
    }

    @Named("remote")
    public static void injectRemoteRepository(BaseFragment baseFragment, MapPreferences instance) {
        baseFragment.remoteRepository = instance;
    }
}
