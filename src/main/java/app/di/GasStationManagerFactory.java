/*
 * Provider for GasStationManager. Both get and the static provideGasStationManager forward to
 * ManagersModule each time, keep no instance, and throw NullPointerException if the module returns
 * null.
 */
package app.di;

import com.jalteren.sdk.GasStationManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GasStationManagerFactory implements Provider<GasStationManager> {
  public final ManagersModule module;

  public GasStationManagerFactory(ManagersModule module) {
    this.module = module;
  }

  @Override
  public GasStationManager get() {
    return provideGasStationManager(module);
  }

  /**
   * create takes only the module because the module method needs no other bindings.
   */
  public static GasStationManagerFactory create(ManagersModule module) {
    return new GasStationManagerFactory(module);
  }

  public static GasStationManager provideGasStationManager(ManagersModule instance) {
    return Preconditions.checkNotNull(instance.provideGasStationManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
