/*
 * Supplies an ICacheManager from CacheModule.provideItineraryCache, with the Context taken from
 * contextProvider on each get(). Several factories in this package return ICacheManager from
 * different CacheModule methods. Which cache a consumer receives therefore depends on the factory
 * wired to it, not on the type.
 */
package app.di;

import android.content.Context;

import com.jalteren.sdk.cache.ICacheManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextCacheManagerFactory implements Provider<ICacheManager> {
    public final CacheModule module;

    public final Provider<Context> contextProvider;

    public ContextCacheManagerFactory(CacheModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public ICacheManager get() {
        return Preconditions.checkNotNull(
            module.provideItineraryCache(contextProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ContextCacheManagerFactory create(CacheModule module, Provider<Context> contextProvider) {
        return new ContextCacheManagerFactory(module, contextProvider);
    }

    /**
     * Takes the Context directly and skips the provider, with the same null check as get().
     */
    public static ICacheManager proxyProvideItineraryCache(CacheModule instance, Context context) {
        return Preconditions.checkNotNull(
            instance.provideItineraryCache(context),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
