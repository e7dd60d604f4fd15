/*
 * Provider for the Incidents cache manager; it resolves the Context on each call and passes it to
 * CacheModule.provideIncidentsCache.
 */
package app.di;

import android.content.Context;

import com.jalteren.sdk.cache.ICacheManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class IncidentsCacheFactory implements Provider<ICacheManager> {
  public final CacheModule module;

  public final Provider<Context> contextProvider;

  public IncidentsCacheFactory(CacheModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * No instance is kept: every get() builds a new cache manager through CacheModule.
   */
  @Override
  public ICacheManager get() {
    return provideIncidentsCache(module, contextProvider.get());
  }

  public static IncidentsCacheFactory create(CacheModule module,
      Provider<Context> contextProvider) {
    return new IncidentsCacheFactory(module, contextProvider);
  }

  public static ICacheManager provideIncidentsCache(CacheModule instance, Context context) {
    // The manager built here uses the "local_incidents" store with an hourly expiration poll, both
    // set in CacheModule; a null result from the module throws NullPointerException rather than
    // being returned.
    return Preconditions.checkNotNull(instance.provideIncidentsCache(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
