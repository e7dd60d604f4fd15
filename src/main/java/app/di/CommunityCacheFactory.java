/*
 * Provider for the Community cache manager. Each get resolves the Context provider and passes the
 * result to CacheModule.provideCommunityCache, which builds the manager over the "community" store
 * with an hourly expiration poll.
 */
package app.di;

import android.content.Context;

import com.jalteren.sdk.cache.ICacheManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CommunityCacheFactory implements Provider<ICacheManager> {
  public final CacheModule module;

  public final Provider<Context> contextProvider;

  public CommunityCacheFactory(CacheModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ICacheManager get() {
    return provideCommunityCache(module, contextProvider.get());
  }

  public static CommunityCacheFactory create(CacheModule module,
      Provider<Context> contextProvider) {
    return new CommunityCacheFactory(module, contextProvider);
  }

  public static ICacheManager provideCommunityCache(CacheModule instance, Context context) {
    // A null from the module throws NullPointerException here instead of reaching the caller.
    return Preconditions.checkNotNull(instance.provideCommunityCache(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
