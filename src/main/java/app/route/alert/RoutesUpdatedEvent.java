/*
 * Event carrying a refreshed set of routes, posted for plain route list updates and after
 * slowdowns are attached to requested routes.
 */
package app.route.alert;

import com.jalteren.android.app.routes.JalterenRoute;

import java.util.List;

/**
 * A message about updated routes.
 */
public final class RoutesUpdatedEvent {

    public final List<JalterenRoute> routes;

    public RoutesUpdatedEvent(List<JalterenRoute> routes) {
        this.routes = routes;
    }

    public List<JalterenRoute> getRoutes() {
        return routes;
    }
}
