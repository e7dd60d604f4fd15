/*
 * Provider of MapPreferences that resolves a Context and the event Listener on each get and passes
 * both to PreferencesModule.provideRemotePreferences. The factory's method names differ from the
 * module's, so trace calls by the module method.
 */
package app.di;

import android.content.Context;

import app.model.Listener;
import app.ui.settings.MapPreferences;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataSourceFactory implements Provider<MapPreferences> {
  public final PreferencesModule module;

  public final Provider<Context> contextProvider;

  public final Provider<Listener> coreProvider;

  public DataSourceFactory(PreferencesModule module, Provider<Context> contextProvider,
      Provider<Listener> coreProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.coreProvider = coreProvider;
  }

  @Override
  public MapPreferences get() {
    // Context is resolved before core, matching the argument order; the factory caches neither
    // value.
    return provideDataSource(module, contextProvider.get(), coreProvider.get());
  }

  public static DataSourceFactory create(PreferencesModule module,
      Provider<Context> contextProvider, Provider<Listener> coreProvider) {
    return new DataSourceFactory(module, contextProvider, coreProvider);
  }

  public static MapPreferences provideDataSource(PreferencesModule instance, Context context,
      Listener core) {
    return Preconditions.checkNotNull(instance.provideRemotePreferences(context, core), "Cannot return null from a non-@Nullable @Provides method");
  }
}
