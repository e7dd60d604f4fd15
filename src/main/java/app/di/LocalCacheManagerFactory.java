/*
 * Supplies an ICacheManager from CacheModule.provideSearchCache, using a Context pulled from
 * contextProvider when get() runs. It returns the same interface type as the other cache factories
 * here, so the wiring decides which binding a consumer gets, not the type.
 */
package app.di;

import android.content.Context;

import com.jalteren.sdk.cache.ICacheManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LocalCacheManagerFactory implements Provider<ICacheManager> {
    public final CacheModule module;

    public final Provider<Context> contextProvider;

    public LocalCacheManagerFactory(CacheModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public ICacheManager get() {
        return Preconditions.checkNotNull(
            module.provideSearchCache(contextProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static LocalCacheManagerFactory create(CacheModule module, Provider<Context> contextProvider) {
        return new LocalCacheManagerFactory(module, contextProvider);
    }

    /**
     * Variant of get() that takes the Context already resolved; a null from the module throws
     * NullPointerException.
     */
    public static ICacheManager proxyProvideSearchCache(CacheModule instance, Context context) {
        return Preconditions.checkNotNull(
            instance.provideSearchCache(context),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
