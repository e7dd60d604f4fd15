/*
 * Wraps one PlaceItem as a route in a final field with a getter.
 */
package app.places;

import app.places.list.PlaceItem;

public class RouteHolder {

    public final PlaceItem route;

    public RouteHolder(PlaceItem route) {
        this.route = route;
    }

    public PlaceItem getRoute() {
        return route;
    }
}
