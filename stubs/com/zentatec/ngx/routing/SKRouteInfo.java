// Stand-in for the Zentatec map engine's SKRouteInfo (engine API not served): a calculated route's id, mode, length
// (meters, great-circle along its points) and travel time (seconds, from the length).
package com.zentatec.ngx.routing;

public class SKRouteInfo {

    public int routeID;
    public SKRouteSettings.SKRouteMode mode;
    public double distance;
    public int estimatedTime;

    public SKRouteInfo(int routeID, SKRouteSettings.SKRouteMode mode, double distance, int estimatedTime) {
        this.routeID = routeID;
        this.mode = mode;
        this.distance = distance;
        this.estimatedTime = estimatedTime;
    }

    public int getRouteID() {
        return routeID;
    }

    public SKRouteSettings.SKRouteMode getMode() {
        return mode;
    }
}
