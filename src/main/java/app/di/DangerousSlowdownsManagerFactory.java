/*
 * Provider for the DangerousSlowdownsManager built by ManagersModule. It holds only the module, so
 * each get asks the module again, and any reuse of one manager is up to the module or the graph's
 * scoping.
 */
package app.di;

import com.jalteren.sdk.DangerousSlowdownsManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DangerousSlowdownsManagerFactory implements Provider<DangerousSlowdownsManager> {
  public final ManagersModule module;

  public DangerousSlowdownsManagerFactory(ManagersModule module) {
    this.module = module;
  }

  @Override
  public DangerousSlowdownsManager get() {
    return provideDangerousSlowdownsManager(module);
  }

  public static DangerousSlowdownsManagerFactory create(ManagersModule module) {
    return new DangerousSlowdownsManagerFactory(module);
  }

  public static DangerousSlowdownsManager provideDangerousSlowdownsManager(ManagersModule instance) {
    // A null from the module becomes a NullPointerException.
    return Preconditions.checkNotNull(instance.provideDangerousSlowdownsManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
