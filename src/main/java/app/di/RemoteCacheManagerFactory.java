/*
 * Supplies an ICacheManager from CacheModule.provideRouteIssueCache, with the Context coming from
 * contextProvider on each get(). Like the other cache factories in this package it yields the same
 * interface type, so the provider wired to a consumer decides which cache it sees.
 */
package app.di;

import android.content.Context;

import com.jalteren.sdk.cache.ICacheManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RemoteCacheManagerFactory implements Provider<ICacheManager> {
    public final CacheModule module;

    public final Provider<Context> contextProvider;

    public RemoteCacheManagerFactory(CacheModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public ICacheManager get() {
        return Preconditions.checkNotNull(
            module.provideRouteIssueCache(contextProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static RemoteCacheManagerFactory create(CacheModule module, Provider<Context> contextProvider) {
        return new RemoteCacheManagerFactory(module, contextProvider);
    }

    /**
     * Variant that takes a resolved Context; a null result throws NullPointerException with the
     * fixed message.
     */
    public static ICacheManager proxyProvideRouteIssueCache(CacheModule instance, Context context) {
        return Preconditions.checkNotNull(
            instance.provideRouteIssueCache(context),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
