package app.places;

import com.jalteren.android.app.routes.JalterenRoute;

/**
 * Holds one route reference, set once at construction.
 */
public class RouteHolder2 {
    public final JalterenRoute route;
    public RouteHolder2(JalterenRoute route) {
        this.route = route;
    }
}
