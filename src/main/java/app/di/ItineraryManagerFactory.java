/*
 * Provider for the ItineraryManager, taken from ManagersModule on every get with no caching; a
 * null result throws NullPointerException. ItineraryModule's provideItineraryService takes an
 * ItineraryManager alongside the Itinerary cache.
 */
package app.di;

import com.jalteren.sdk.ItineraryManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ItineraryManagerFactory implements Provider<ItineraryManager> {
  public final ManagersModule module;

  public ItineraryManagerFactory(ManagersModule module) {
    this.module = module;
  }

  @Override
  public ItineraryManager get() {
    return provideItineraryManager(module);
  }

  public static ItineraryManagerFactory create(ManagersModule module) {
    return new ItineraryManagerFactory(module);
  }

  public static ItineraryManager provideItineraryManager(ManagersModule instance) {
    return Preconditions.checkNotNull(instance.provideItineraryManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
