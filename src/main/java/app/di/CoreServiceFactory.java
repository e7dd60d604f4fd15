package app.di;

import javax.inject.Provider;

import app.model.Listener;
import app.usercount.UserCountFetcher;
import app.util.CancellableRegistry;

import dagger.internal.Preconditions;

/**
 * Builds a UserCountFetcher through provideRouteCalculator. By type, routeCalculatorProvider
 * supplies the Listener and locationProvider supplies the CancellableRegistry.
 */
public final class CoreServiceFactory implements Provider<UserCountFetcher> {
    public final TrafficModule module;

    public final Provider<Listener> routeCalculatorProvider;

    public final Provider<CancellableRegistry> locationProvider;

    public CoreServiceFactory(TrafficModule module, Provider<Listener> routeCalculatorProvider, Provider<CancellableRegistry> locationProvider) {
        this.module = module;
        this.routeCalculatorProvider = routeCalculatorProvider;
        this.locationProvider = locationProvider;
    }

    @Override
    public UserCountFetcher get() {
        // The Listener is fetched before the registry. A null result throws NullPointerException.
        return Preconditions.checkNotNull(
            module.provideRouteCalculator(routeCalculatorProvider.get(), locationProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static CoreServiceFactory create(TrafficModule module, Provider<Listener> routeCalculatorProvider, Provider<CancellableRegistry> locationProvider) {
        return new CoreServiceFactory(module, routeCalculatorProvider, locationProvider);
    }

    /**
     * Skips the providers and applies the same null check to instances the caller passes.
     */
    public static UserCountFetcher proxyProvideRouteService(TrafficModule instance, Listener userData, CancellableRegistry cancellables) {
        return Preconditions.checkNotNull(
            instance.provideRouteCalculator(userData, cancellables),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
