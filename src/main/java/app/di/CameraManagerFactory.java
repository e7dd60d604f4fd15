/*
 * Adapts ManagersModule.provideCameraManager to a Provider. Both get and the static helper call
 * the module on every request and keep nothing, and Dagger's checkNotNull turns a null result into
 * a NullPointerException with the given message.
 */
package app.di;

import com.jalteren.sdk.CameraManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CameraManagerFactory implements Provider<CameraManager> {
  public final ManagersModule module;

  public CameraManagerFactory(ManagersModule module) {
    this.module = module;
  }

  @Override
  public CameraManager get() {
    return provideCameraManager(module);
  }

  public static CameraManagerFactory create(ManagersModule module) {
    return new CameraManagerFactory(module);
  }

  public static CameraManager provideCameraManager(ManagersModule instance) {
    return Preconditions.checkNotNull(instance.provideCameraManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
