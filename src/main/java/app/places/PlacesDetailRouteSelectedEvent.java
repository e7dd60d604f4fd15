/*
 * Bus event that carries a single immutable route reference.
 */
package app.places;

import com.jalteren.android.app.routes.JalterenRoute;

public class PlacesDetailRouteSelectedEvent {
    public final JalterenRoute route;
    public PlacesDetailRouteSelectedEvent(JalterenRoute route) {
        this.route = route;
    }
}
