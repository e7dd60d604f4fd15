/*
 * Supplies a TrafficManager from TrafficModule.provideTrafficManager, which takes no inputs, so
 * the factory keeps only the module.
 */
package app.di;

import com.jalteren.sdk.TrafficManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrafficManagerFactory implements Provider<TrafficManager> {
    public final TrafficModule module;

    public TrafficManagerFactory(TrafficModule module) {
        this.module = module;
    }

    @Override
    public TrafficManager get() {
        // The module hands back the value of the core's getTrafficManager() without building one,
        // so a null from the core surfaces here as NullPointerException.
        return Preconditions.checkNotNull(
            module.provideTrafficManager(),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static TrafficManagerFactory create(TrafficModule module) {
        return new TrafficManagerFactory(module);
    }

    public static TrafficManager proxyProvideTrafficManager(TrafficModule instance) {
        return Preconditions.checkNotNull(
            instance.provideTrafficManager(),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
