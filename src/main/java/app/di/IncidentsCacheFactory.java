package app.di;

import android.content.Context;

import com.jalteren.sdk.cache.ICacheManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Serves the cache over the "local_incidents" store. As with the other caches, only its qualifier
 * distinguishes it from the other five ICacheManager bindings.
 */
public final class IncidentsCacheFactory implements Provider<ICacheManager> {
  public final CacheModule2 module;

  public final Provider<Context> contextProvider;

  public IncidentsCacheFactory(CacheModule2 module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * No instance is kept: every get() builds a new cache manager through CacheModule2.
   */
  @Override
  public ICacheManager get() {
    return provideIncidentsCache(module, contextProvider.get());
  }

  public static IncidentsCacheFactory create(CacheModule2 module,
      Provider<Context> contextProvider) {
    return new IncidentsCacheFactory(module, contextProvider);
  }

  public static ICacheManager provideIncidentsCache(CacheModule2 instance, Context context) {
    return Preconditions.checkNotNull(instance.provideIncidentsCache(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
