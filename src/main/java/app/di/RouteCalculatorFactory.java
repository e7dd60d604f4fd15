/*
 * Provider of the RouteService that RoutingModule builds as a RemoteRouteService around a
 * RouteManager. Each get first resolves the RouteManager provider and then calls the module, so no
 * instance is held here; a null result throws NullPointerException.
 */
package app.di;

import com.jalteren.sdk.RouteManager;

import app.routes.remote.RouteService;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RouteCalculatorFactory implements Provider<RouteService> {
  public final RoutingModule module;

  public final Provider<RouteManager> routeManagerProvider;

  public RouteCalculatorFactory(RoutingModule module, Provider<RouteManager> routeManagerProvider) {
    this.module = module;
    this.routeManagerProvider = routeManagerProvider;
  }

  @Override
  public RouteService get() {
    // If routeManagerProvider.get fails, the module is never called.
    return provideRouteCalculator(module, routeManagerProvider.get());
  }

  public static RouteCalculatorFactory create(RoutingModule module,
      Provider<RouteManager> routeManagerProvider) {
    return new RouteCalculatorFactory(module, routeManagerProvider);
  }

  public static RouteService provideRouteCalculator(RoutingModule instance,
      RouteManager routeManager) {
    return Preconditions.checkNotNull(instance.provideRouteCalculator(routeManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
