/*
 * Supplies MockLocationTracker instances by feeding three inputs, each taken from its provider,
 * into GpsModule.provideGpsService, which constructs a new tracker each time. The static proxy
 * does the same with inputs that are already resolved. Both paths reject null.
 */
package app.di;

import javax.inject.Provider;

import app.mock.MockLocationControl;
import app.mock.MockLocationTracker;
import app.model.Listener;
import app.ui.settings.MapPreferences;

import dagger.internal.Preconditions;

public final class GpsServiceFactory implements Provider<MockLocationTracker> {
    public final GpsModule module;

    public final Provider<Listener> coreProvider;

    /**
     * Passed as the userSettings argument, which GpsModule qualifies with the name remote.
     */
    public final Provider<MapPreferences> remoteSourceProvider;

    public final Provider<MockLocationControl> fakeGpsProvider;

    public GpsServiceFactory(GpsModule module, Provider<Listener> coreProvider, Provider<MapPreferences> remoteSourceProvider, Provider<MockLocationControl> fakeGpsProvider) {
        this.module = module;
        this.coreProvider = coreProvider;
        this.remoteSourceProvider = remoteSourceProvider;
        this.fakeGpsProvider = fakeGpsProvider;
    }

    public static GpsServiceFactory create(GpsModule module, Provider<Listener> coreProvider, Provider<MapPreferences> remoteSourceProvider, Provider<MockLocationControl> fakeGpsProvider) {
        return new GpsServiceFactory(module, coreProvider, remoteSourceProvider, fakeGpsProvider);
    }

    @Override
    public MockLocationTracker get() {
        // Inputs are drawn in argument order: Listener, then preferences, then the fake control.
        // No instance is kept here, so each get() reaches provideGpsService, which constructs a
        // new MockLocationTracker.
        return Preconditions.checkNotNull(
            module.provideGpsService(coreProvider.get(), remoteSourceProvider.get(), fakeGpsProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static MockLocationTracker proxyProvideGpsService(GpsModule instance, Listener core, MapPreferences userSettings, MockLocationControl fakeGPS) {
        return Preconditions.checkNotNull(
            instance.provideGpsService(core, userSettings, fakeGPS),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
