/*
 * Provider for CancellableRegistry. Both get and provideSettings call SettingsModule each time and
 * keep nothing, and that module builds a new registry per call, so each get on this factory yields
 * a new registry; a null result throws NullPointerException.
 */
package app.di;

import app.util.CancellableRegistry;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SettingsFactory implements Provider<CancellableRegistry> {
  public final SettingsModule module;

  public SettingsFactory(SettingsModule module) {
    this.module = module;
  }

  @Override
  public CancellableRegistry get() {
    return provideSettings(module);
  }

  public static SettingsFactory create(SettingsModule module) {
    return new SettingsFactory(module);
  }

  public static CancellableRegistry provideSettings(SettingsModule instance) {
    return Preconditions.checkNotNull(instance.provideSettings(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
