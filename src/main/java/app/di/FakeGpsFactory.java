/*
 * Supplies the MockLocationControl from GpsModule.provideFakeGps, which wraps a Context taken from
 * contextProvider in a new FakeGpsProvider. A MockLocationControl is also one of the three inputs
 * that GpsModule.provideGpsService needs to build the location tracker.
 */
package app.di;

import android.content.Context;

import app.mock.MockLocationControl;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FakeGpsFactory implements Provider<MockLocationControl> {
    public final GpsModule module;

    public final Provider<Context> contextProvider;

    public FakeGpsFactory(GpsModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public MockLocationControl get() {
        // Each get() looks up the Context again and calls the module again.
        return Preconditions.checkNotNull(
            module.provideFakeGps(contextProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static FakeGpsFactory create(GpsModule module, Provider<Context> contextProvider) {
        return new FakeGpsFactory(module, contextProvider);
    }

    public static MockLocationControl proxyProvideFakeGps(GpsModule instance, Context context) {
        return Preconditions.checkNotNull(
            instance.provideFakeGps(context),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
