/*
 * Immutable holder for one JalterenRoute reference, fixed at construction and returned unchanged
 * by getRoute.
 */
package app.model;

import com.jalteren.android.app.routes.JalterenRoute;

public class RouteHolder {
    public final JalterenRoute route;

    public RouteHolder(JalterenRoute route) {
        this.route = route;
    }

    public JalterenRoute getRoute() {
        return this.route;
    }
}
