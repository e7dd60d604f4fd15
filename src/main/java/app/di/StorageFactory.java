/*
 * Provider of PremiumChecker. Each get resolves the Context and the event Listener, then calls
 * StorageModule.provideStorage, which delegates to BillingFactory.create. The factory keeps no
 * instance, and a null from the module throws NullPointerException.
 */
package app.di;

import android.content.Context;

import app.billing.PremiumChecker;
import app.model.Listener;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StorageFactory implements Provider<PremiumChecker> {
  public final StorageModule module;

  public final Provider<Context> contextProvider;

  public final Provider<Listener> coreProvider;

  public StorageFactory(StorageModule module, Provider<Context> contextProvider,
      Provider<Listener> coreProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.coreProvider = coreProvider;
  }

  @Override
  public PremiumChecker get() {
    // Despite the factory's name, the value it builds is a PremiumChecker; the Context is resolved
    // before the Listener.
    return provideStorage(module, contextProvider.get(), coreProvider.get());
  }

  public static StorageFactory create(StorageModule module, Provider<Context> contextProvider,
      Provider<Listener> coreProvider) {
    return new StorageFactory(module, contextProvider, coreProvider);
  }

  public static PremiumChecker provideStorage(StorageModule instance, Context context,
      Listener core) {
    return Preconditions.checkNotNull(instance.provideStorage(context, core), "Cannot return null from a non-@Nullable @Provides method");
  }
}
