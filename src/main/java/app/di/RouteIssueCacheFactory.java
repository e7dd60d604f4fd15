/*
 * Produces a FeedbackManager by pulling a Context and an ICacheManager from their providers on
 * each get() and passing them to RouteCacheModule.provideRouteIssueCache. No instance is kept, so
 * every call constructs a new FeedbackManager through the module.
 */
package app.di;

import android.content.Context;

import app.feedback2.FeedbackManager;
import com.jalteren.sdk.cache.ICacheManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RouteIssueCacheFactory implements Provider {
    public final RouteCacheModule module;
    public final Provider<Context> contextProvider;
    public final Provider<ICacheManager> cacheManagerProvider;

    public RouteIssueCacheFactory(RouteCacheModule module, Provider<Context> contextProvider, Provider<ICacheManager> cacheManagerProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.cacheManagerProvider = cacheManagerProvider;
    }

    @Override
    public FeedbackManager get() {
        // The context provider is read before the cache manager provider, and both are read again
        // on every call.
        return RouteIssueCacheFactory.provide(this.module, this.contextProvider.get(), this.cacheManagerProvider.get());
    }

    public static FeedbackManager provide(RouteCacheModule module, Context context, ICacheManager cacheManager) {
        // A null from the module raises a NullPointerException with the fixed message instead of
        // passing null on to the caller.
        return Preconditions.checkNotNull(module.provideRouteIssueCache(context, cacheManager), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static RouteIssueCacheFactory create(RouteCacheModule module, Provider<Context> contextProvider, Provider<ICacheManager> cacheManagerProvider) {
        return new RouteIssueCacheFactory(module, contextProvider, cacheManagerProvider);
    }
}
