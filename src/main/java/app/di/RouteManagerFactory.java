/*
 * Provider for RouteManager. Both get and the static provideRouteManager call ManagersModule on
 * every request and keep nothing; checkNotNull turns a null from the module into a
 * NullPointerException.
 */
package app.di;

import com.jalteren.sdk.RouteManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RouteManagerFactory implements Provider<RouteManager> {
  public final ManagersModule module;

  public RouteManagerFactory(ManagersModule module) {
    this.module = module;
  }

  @Override
  public RouteManager get() {
    return provideRouteManager(module);
  }

  public static RouteManagerFactory create(ManagersModule module) {
    return new RouteManagerFactory(module);
  }

  public static RouteManager provideRouteManager(ManagersModule instance) {
    return Preconditions.checkNotNull(instance.provideRouteManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
