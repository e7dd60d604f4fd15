/*
 * Provider for the shared event Listener. get forwards to CoreModule.provideCore without caching,
 * and a null result throws NullPointerException through Dagger's checkNotNull, so callers never
 * receive null.
 */
package app.di;

import app.model.Listener;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreFactory implements Provider<Listener> {
  public final CoreModule module;

  public CoreFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public Listener get() {
    return provideCore(module);
  }

  public static CoreFactory create(CoreModule module) {
    return new CoreFactory(module);
  }

  public static Listener provideCore(CoreModule instance) {
    return Preconditions.checkNotNull(instance.provideCore(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
