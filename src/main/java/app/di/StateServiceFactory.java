/*
 * Supplies a CachedGeocoder by calling SearchModule.provideSearchService with a Listener, an
 * ICacheManager and a PlacesSearchManager. The factory is built once, through create or its
 * constructor, and holds the module plus three providers. None of the providers is read until
 * get() runs. The static proxy serves callers with resolved values and applies the same non-null
 * rule.
 */
package app.di;

import com.jalteren.sdk.cache.ICacheManager;

import app.data.CachedGeocoder;
import app.data.PlacesSearchManager;
import app.model.Listener;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StateServiceFactory implements Provider<CachedGeocoder> {
    public final SearchModule module;

    public final Provider<Listener> coreProvider;

    /**
     * Several factories in this package produce ICacheManager, so the provider passed here decides
     * which cache the geocoder is built on.
     */
    public final Provider<ICacheManager> cacheManagerProvider;

    /**
     * ProfileFactory supplies this type, but the provider passed in decides the actual source.
     */
    public final Provider<PlacesSearchManager> placesSearchManagerProvider;

    public StateServiceFactory(SearchModule module, Provider<Listener> coreProvider, Provider<ICacheManager> cacheManagerProvider, Provider<PlacesSearchManager> placesSearchManagerProvider) {
        this.module = module;
        this.coreProvider = coreProvider;
        this.cacheManagerProvider = cacheManagerProvider;
        this.placesSearchManagerProvider = placesSearchManagerProvider;
    }

    @Override
    public CachedGeocoder get() {
        // Arguments are fetched left to right: core, then cache manager, then places search manager. A null
        // result throws NullPointerException instead of reaching a consumer.
        return Preconditions.checkNotNull(
            module.provideSearchService(coreProvider.get(), cacheManagerProvider.get(), placesSearchManagerProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static StateServiceFactory create(SearchModule module, Provider<Listener> coreProvider, Provider<ICacheManager> cacheManagerProvider, Provider<PlacesSearchManager> placesSearchManagerProvider) {
        return new StateServiceFactory(module, coreProvider, cacheManagerProvider, placesSearchManagerProvider);
    }

    /**
     * Nothing is resolved here, unlike get(); the arguments go to the module exactly as given.
     */
    public static CachedGeocoder proxyProvideSearchService(SearchModule instance, Listener core, ICacheManager cacheManager, PlacesSearchManager placesSearchManager) {
        return Preconditions.checkNotNull(
            instance.provideSearchService(core, cacheManager, placesSearchManager),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
