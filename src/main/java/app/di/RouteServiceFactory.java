/*
 * Provider of the RouteCache that RoutingModule.provideRouteService builds from a Context, the
 * event Listener, MapPreferences and a RouteService. Each get resolves all four providers in that
 * order and then calls the module. The factory keeps no instance, and a null result throws
 * NullPointerException.
 */
package app.di;

import android.content.Context;

import app.model.Listener;
import app.routes.remote.RouteCache;
import app.routes.remote.RouteService;
import app.ui.settings.MapPreferences;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RouteServiceFactory implements Provider<RouteCache> {
  public final RoutingModule module;

  public final Provider<Context> contextProvider;

  public final Provider<Listener> coreProvider;

  public final Provider<MapPreferences> remoteDataSourceProvider;

  /**
   * Supplies the RouteService binding that RouteCache receives; RoutingModule provides that
   * binding as a RemoteRouteService.
   */
  public final Provider<RouteService> routeCalculatorProvider;

  public RouteServiceFactory(RoutingModule module, Provider<Context> contextProvider,
      Provider<Listener> coreProvider, Provider<MapPreferences> remoteDataSourceProvider,
      Provider<RouteService> routeCalculatorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.coreProvider = coreProvider;
    this.remoteDataSourceProvider = remoteDataSourceProvider;
    this.routeCalculatorProvider = routeCalculatorProvider;
  }

  @Override
  public RouteCache get() {
    // A failing provider stops the call before the later providers resolve, since Java evaluates
    // arguments left to right.
    return provideRouteService(module, contextProvider.get(), coreProvider.get(), remoteDataSourceProvider.get(), routeCalculatorProvider.get());
  }

  public static RouteServiceFactory create(RoutingModule module,
      Provider<Context> contextProvider, Provider<Listener> coreProvider,
      Provider<MapPreferences> remoteDataSourceProvider,
      Provider<RouteService> routeCalculatorProvider) {
    return new RouteServiceFactory(module, contextProvider, coreProvider, remoteDataSourceProvider, routeCalculatorProvider);
  }

  public static RouteCache provideRouteService(RoutingModule instance, Context context,
      Listener core, MapPreferences preferences, RouteService calculator) {
    return Preconditions.checkNotNull(instance.provideRouteService(context, core, preferences, calculator), "Cannot return null from a non-@Nullable @Provides method");
  }
}
