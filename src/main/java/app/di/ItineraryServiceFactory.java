/*
 * Supplies a CacheController by passing an ItineraryManager, a Listener and an ICacheManager, each
 * pulled from its provider, into ItineraryModule.provideItineraryService. The create method wires
 * the factory once from four inputs, and get() can then be called any number of times. The static
 * proxy serves callers that hold resolved values, and both paths rethrow a null result as
 * NullPointerException.
 */
package app.di;

import com.jalteren.sdk.ItineraryManager;
import com.jalteren.sdk.cache.ICacheManager;

import app.cache.CacheController;
import app.model.Listener;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ItineraryServiceFactory implements Provider<CacheController> {
    public final ItineraryModule module;

    public final Provider<ItineraryManager> itineraryManagerProvider;

    public final Provider<Listener> coreProvider;

    /**
     * Several factories in this package produce this same type, so the provider passed in decides
     * which ICacheManager arrives here.
     */
    public final Provider<ICacheManager> cacheManagerProvider;

    public ItineraryServiceFactory(ItineraryModule module, Provider<ItineraryManager> itineraryManagerProvider, Provider<Listener> coreProvider, Provider<ICacheManager> cacheManagerProvider) {
        this.module = module;
        this.itineraryManagerProvider = itineraryManagerProvider;
        this.coreProvider = coreProvider;
        this.cacheManagerProvider = cacheManagerProvider;
    }

    @Override
    public CacheController get() {
        // The providers are read in argument order on each call and nothing is kept, so every
        // get() reaches the module again.
        return Preconditions.checkNotNull(
            module.provideItineraryService(itineraryManagerProvider.get(), coreProvider.get(), cacheManagerProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ItineraryServiceFactory create(ItineraryModule module, Provider<ItineraryManager> itineraryManagerProvider, Provider<Listener> coreProvider, Provider<ICacheManager> cacheManagerProvider) {
        return new ItineraryServiceFactory(module, itineraryManagerProvider, coreProvider, cacheManagerProvider);
    }

    public static CacheController proxyProvideItineraryService(ItineraryModule instance, ItineraryManager itineraryManager, Listener core, ICacheManager cacheManager) {
        return Preconditions.checkNotNull(
            instance.provideItineraryService(itineraryManager, core, cacheManager),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
