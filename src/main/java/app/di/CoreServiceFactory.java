/*
 * Supplies UserCountFetcher instances from TrafficModule and pulls the two inputs from their
 * providers only when get() runs. The static create method builds the factory. The proxy method
 * lets callers pass resolved inputs and skip the providers, and both paths share the same non-null
 * check.
 */
package app.di;

import javax.inject.Provider;

import app.model.Listener;
import app.usercount.UserCountFetcher;
import app.util.CancellableRegistry;

import dagger.internal.Preconditions;

/**
 * Builds a UserCountFetcher through provideRouteCalculator from the Listener and the
 * CancellableRegistry.
 */
public final class CoreServiceFactory implements Provider<UserCountFetcher> {
    public final TrafficModule module;

    public final Provider<Listener> coreProvider;

    public final Provider<CancellableRegistry> cancellableRegistryProvider;

    public CoreServiceFactory(TrafficModule module, Provider<Listener> coreProvider, Provider<CancellableRegistry> cancellableRegistryProvider) {
        this.module = module;
        this.coreProvider = coreProvider;
        this.cancellableRegistryProvider = cancellableRegistryProvider;
    }

    @Override
    public UserCountFetcher get() {
        // The providers are read left to right on every call, Listener first and registry second.
        // Nothing is cached here, so each get() invokes provideRouteCalculator again, and it
        // constructs a new UserCountFetcher.
        return Preconditions.checkNotNull(
            module.provideRouteCalculator(coreProvider.get(), cancellableRegistryProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static CoreServiceFactory create(TrafficModule module, Provider<Listener> coreProvider, Provider<CancellableRegistry> cancellableRegistryProvider) {
        return new CoreServiceFactory(module, coreProvider, cancellableRegistryProvider);
    }

    public static UserCountFetcher proxyProvideRouteCalculator(TrafficModule instance, Listener core, CancellableRegistry cancellables) {
        return Preconditions.checkNotNull(
            instance.provideRouteCalculator(core, cancellables),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
