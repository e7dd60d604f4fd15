/*
 * Holds a route's points together with the screen-space Path built from them and the per-rebuild
 * clipping state that RouteOverlay updates.
 */
package com.jalteren.lib.route;

import android.graphics.Path;

import com.jalteren.lib.connectedservices.entities.RouteEntity.RoutePoint;

import java.util.ArrayList;

public class RoutePath extends ArrayList<RoutePoint> {
    private static final long serialVersionUID = 1L;
    
    private Path routePath = new Path();
    public RoutePoint prevPoint;
    public boolean previousPointShouldBeDrawn = false;
    
    public Path getPath() { return routePath; }
}
