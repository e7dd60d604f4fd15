/*
 * Pairs a PlaceItem route with an integer position; both fields are public and mutable.
 */
package app.places;

import app.places.list.PlaceItem;

public class IndexedRoute {

    public int index;
    public PlaceItem route;

    /**
     * The position argument is stored as index.
     */
    public IndexedRoute(int position, PlaceItem route) {
        this.index = position;
        this.route = route;
    }

    public int getIndex() {
        return index;
    }

    public PlaceItem getRoute() {
        return route;
    }
}
