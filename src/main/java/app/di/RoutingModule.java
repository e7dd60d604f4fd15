/*
 * Builds the routing pair: a RemoteRouteService over the RouteManager, exposed as RouteService,
 * and a RouteCache that combines the Context, the event Listener, the remote MapPreferences and
 * that RouteService.
 */
package app.di;

import android.content.Context;

import app.model.Listener;
import app.routes.remote.RemoteRouteService;
import app.routes.remote.RouteCache;
import app.routes.remote.RouteService;
import app.ui.settings.MapPreferences;

import com.jalteren.sdk.RouteManager;

import javax.inject.Named;
import javax.inject.Singleton;

public class RoutingModule {

    @Singleton
    public RouteService provideRouteCalculator(RouteManager routeManager) {
        return new RemoteRouteService(routeManager);
    }

    @Singleton
    public RouteCache provideRouteService(Context context, Listener core, @Named("remote")
                                                                    MapPreferences preferences,
                                   RouteService calculator) {
        return new RouteCache(context, core, preferences, calculator);
    }
}
