/*
 * Static geometry helpers that relate a position to a route given as a list of E6 route points.
 * Points are turned into Location objects and distances come from Location.distanceTo in meters;
 * most queries rest on distanceFromPointToSegment, which projects a point onto a segment, segment
 * i running from point i to point i+1. On top of this sit a status check (at start, at end, on or
 * off route), snapping a waypoint onto its nearest segment, picking the waypoints still ahead, and
 * summing distance along the route. The shared geoTolerance sets how far from a segment a position
 * still counts as on it.
 */
package com.jalteren.lib.route;

import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.connectedservices.entities.RouteEntity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.route.custom.CustomRoute;

import java.util.ArrayList;
import java.util.List;

public class RouteTracker {

    public static enum OnRouteStatus {AtStart, OnRoute, AtEnd, OffRoute, Unknown};
    /**
     * Meters; public and mutable, read by getOnRouteStatus and remainingWayPoints.
     */
    public static int geoTolerance = 150;
    
    public static OnRouteStatus getOnRouteStatus(RouteEntity r, GeoPoint gp) {
        Location currentLocation = getLocationFromGeoPoint(gp);
        return getOnRouteStatus(r, currentLocation);
    }
    
    public static OnRouteStatus getOnRouteStatus(RouteEntity r, Location currentLocation) {
        OnRouteStatus onRouteStatus = OnRouteStatus.OffRoute;
        List<RouteEntity.RoutePoint> RoutePoints = r.getRoutePoints();
        // A route with fewer than two points leaves the status OffRoute.
        if ( RoutePoints.size() > 1 ) {
            Location startLocation = getLocationFromRoutePoint(RoutePoints.get(0));
            // Within 0.2 meters of the first point counts as AtStart; the start is tested first,
            // so a loop whose ends coincide reports AtStart.
            if (startLocation.distanceTo(currentLocation) < .2) {
                onRouteStatus = OnRouteStatus.AtStart;
            } else {
                Location endLocation = getLocationFromRoutePoint(RoutePoints.get(RoutePoints.size() - 1));
                if ((endLocation.distanceTo(currentLocation) < .2)) {
                    onRouteStatus = OnRouteStatus.AtEnd;
                } else {
                    Location segmentStart;
                    Location segmentEnd;
                    // The first segment within tolerance is enough; the search does not look for
                    // the nearest one.
                    for(int i = 1; i < RoutePoints.size(); i++) {
                        segmentStart = getLocationFromRoutePoint(RoutePoints.get(i-1));
                        segmentEnd = getLocationFromRoutePoint(RoutePoints.get(i));
                        
                        if (RouteTracker.distanceFromPointToSegment(currentLocation, segmentStart, segmentEnd) < geoTolerance ) {
                            JalterenDebug.LogD("matched at idx: " + i);
                            onRouteStatus = OnRouteStatus.OnRoute;
                            break;
                        }
                    }
                }
            }
        }
        return onRouteStatus;
    }

    public static GeoPoint snapWayPointToRoute(GeoPoint wayPointGP, RouteEntity routeEntity) {
        Location wayPoint = new Location("Manual");
        wayPoint.setLatitude(wayPointGP.getLatitudeE6() / 1E6);
        wayPoint.setLongitude(wayPointGP.getLongitudeE6() / 1E6);
        
        // Index i names the segment from point i to point i+1, so both are read below.
        int indexOfClosestSegmentToWayPoint = getIndexOfClosestSegmentToPoint(routeEntity, wayPoint);
        
        List<RouteEntity.RoutePoint> routePoints = routeEntity.getRoutePoints();
        RouteSegment segmentClosestToWaypoint = new RouteSegment(routePoints.get(indexOfClosestSegmentToWayPoint).point, routePoints.get(indexOfClosestSegmentToWayPoint+1).point);

        Location snappedPoint = closestLocationToPointOnSegment(wayPoint, segmentClosestToWaypoint.segmentStart, segmentClosestToWaypoint.segmentEnd);

        // The cast truncates toward zero when converting back to E6.
        return new GeoPoint((int)(snappedPoint.getLatitude() * 1E6), (int)(snappedPoint.getLongitude()  * 1E6));
    }
    
    public static ArrayList<PointDescription> remainingWayPoints(CustomRoute customRoute, GeoPoint currentPoint){
        Location currentLocation = getLocationFromGeoPoint(currentPoint);
        return remainingWayPoints(customRoute, currentLocation);
    }

    public static ArrayList<PointDescription> remainingWayPoints(CustomRoute customRoute, Location currentPoint){
        
        ArrayList<PointDescription> remainingWayPoints = new ArrayList<PointDescription>();
        
        RouteEntity rtE = customRoute.getRouteEntity();
        
        int closestToCurrentPointIndex;
        
        // With a bearing, only segments within tolerance are considered and the one running
        // closest to the heading wins, so of two nearby stretches in opposite directions the one
        // being travelled is picked.
        if (currentPoint.hasBearing()) {
            closestToCurrentPointIndex = RouteTracker.getIndexOfClosestSegmentToPointUsingBearing(rtE, currentPoint, currentPoint.getBearing(), geoTolerance);          
        } else { 
            closestToCurrentPointIndex = RouteTracker.getIndexOfClosestSegmentToPoint(rtE, currentPoint);
        }
        
        ArrayList<PointDescription> allWayPoints = customRoute.getWaypoints();
        
        for (int i = 0; i < allWayPoints.size(); i++) {
            PointDescription wayPointPD = allWayPoints.get(i);
            
            GeoPoint gPoint = wayPointPD.getPos();
            Location thisWaypoint = RouteTracker.getLocationFromGeoPoint(gPoint);
            int wayPointIndex = RouteTracker.getIndexOfClosestSegmentToPoint(rtE, thisWaypoint);
            
            // Keeps waypoints whose nearest segment is at or after the current one, so a waypoint
            // on the current segment counts as remaining; if the bearing search found no segment
            // and returned -1, every waypoint is kept.
            if (wayPointIndex>=closestToCurrentPointIndex) {
                remainingWayPoints.add(wayPointPD);    
            }
        }
        
        return remainingWayPoints; 
    }

    /**
     * Needs at least two route points; returns i for the segment from point i to point i+1.
     */
    protected static int getIndexOfClosestSegmentToPoint(RouteEntity rtE, Location point) {
        List<RouteEntity.RoutePoint> routePoints = rtE.getRoutePoints();
        
        int indexOfClosestSegment = 0;
        
        Location segmentStart;
        Location segmentEnd;
        segmentStart = getLocationFromRoutePoint(routePoints.get(0));
        segmentEnd = getLocationFromRoutePoint(routePoints.get(1));
        double currentShortestDistance = distanceFromPointToSegment(point, segmentStart, segmentEnd);
        
        // Iteration i examines segment i-1; the strict comparison keeps the earliest segment when
        // distances tie.
        for(int i = 2; i < routePoints.size() ; i++) {
            segmentStart = getLocationFromRoutePoint(routePoints.get(i - 1));
            segmentEnd = getLocationFromRoutePoint(routePoints.get(i));

            double thisDistance = RouteTracker.distanceFromPointToSegment(point, segmentStart, segmentEnd);
            
            if (thisDistance < currentShortestDistance) {
                currentShortestDistance = thisDistance;
                indexOfClosestSegment = i-1;
            }
        }
        return indexOfClosestSegment;
    }
    
    private static Location closestLocationToPointOnSegment(Location point, Location segmentStart, Location segmentEnd){
        
        float distanceFromStart = segmentStart.distanceTo(point);
        float distanceFromEnd = segmentEnd.distanceTo(point);
        
        float lineSegDistance = segmentStart.distanceTo(segmentEnd);
        
        // With a the distance to the start, b to the end and L the length, the point's projection
        // lies at (L² + a² - b²)/(2L) from the start; dividing by L gives this ratio, 0 at the
        // start and 1 at the end.
        double ratio = (1 + (distanceFromStart / lineSegDistance) * (distanceFromStart / lineSegDistance) - (distanceFromEnd / lineSegDistance) * (distanceFromEnd / lineSegDistance) ) / 2;
        
        Location closestLocation;
        
        // Projections before the start or past the end are clamped to that endpoint.
        if (ratio<=0){
            closestLocation = segmentStart;
        } else if (ratio>=1){
            closestLocation = segmentEnd;
        } else {
            closestLocation = interpolateLocationAlongSegment(segmentStart, segmentEnd, ratio);
        }

        return closestLocation;
    }
    
    /**
     * The geoTolerance parameter hides the static field inside this method.
     */
    protected static int getIndexOfClosestSegmentToPointUsingBearing(RouteEntity rtE, Location point, float currentBearing, float geoTolerance) {
        List<RouteEntity.RoutePoint> routePoints = rtE.getRoutePoints();
        
        // Stays -1 when no segment lies within geoTolerance.
        int indexOfClosestSegment = -1;
        
        // 360 exceeds any delta getAbsoluteDifferenceBetweenTwoBearings returns for bearings from
        // 0 to 360 (at most 180), so the first segment in range is always taken.
        double currentSmallestBearingDelta = 360;
        double currentSmallestDistance = 1000000;
        
        double currentDistance;
        double bearingDelta;
        
        Location segmentStart;
        Location segmentEnd;       
        
        for(int i = 0; i < routePoints.size()-1; i++) {
            segmentStart = getLocationFromRoutePoint(routePoints.get(i));
            segmentEnd = getLocationFromRoutePoint(routePoints.get(i+1));
            
            currentDistance = distanceFromPointToSegment(point, segmentStart, segmentEnd);
            
            if (currentDistance<=geoTolerance){ 
                GeoPoint gPoint1 = routePoints.get(i).point;
                GeoPoint gPoint2 = routePoints.get(i+1).point;
                
                float segmentBearing = getBearingOfSegment(gPoint1, gPoint2);
                
                bearingDelta = RouteTracker.getAbsoluteDifferenceBetweenTwoBearings(segmentBearing, point.getBearing());
                
                // The smaller bearing difference wins; equal differences fall back to the shorter
                // distance.
                if (((bearingDelta==currentSmallestBearingDelta)&&(currentDistance<currentSmallestDistance))||(bearingDelta<currentSmallestBearingDelta)){
                    currentSmallestDistance = currentDistance;
                    currentSmallestBearingDelta = bearingDelta;
                    indexOfClosestSegment = i;
                }
            }
        }
        return indexOfClosestSegment;
    }
    
    protected static float getBearingOfSegment(GeoPoint segmentStartGP, GeoPoint segmentEndGP) {
        float[] results = new float[2];
        Location.distanceBetween( segmentStartGP.getLatitudeE6() / 1E6,
                segmentStartGP.getLongitudeE6() / 1E6,
                segmentEndGP.getLatitudeE6() / 1E6,
                segmentEndGP.getLongitudeE6() / 1E6,
                results);
        
        // results[1] is the initial bearing in degrees from -180 to 180; adding 360 to negatives
        // maps -90 to 270.
        float bearing = results[1];
        if (bearing<0){
            bearing+=360;
        }
        return bearing;
    }

    protected static float getAbsoluteDifferenceBetweenTwoBearings(float bearing1, float bearing2) {
     float larger,smaller,deltaOfDeltaOfDegree,deltaOfDeltaOfDegree2;
     
     if (bearing1<bearing2){
         smaller = bearing1;
         larger = bearing2;
     } else {
         smaller = bearing2;
         larger = bearing1;
     }
     
     deltaOfDeltaOfDegree = larger - smaller;
     // For 350 and 10 the direct difference is 340 and this one is 20, so 20 is returned; the
     // result is the shorter way round the circle.
     deltaOfDeltaOfDegree2 = (smaller - larger + 360);  // in case the bearings are on opposite sides of 360
     
     if(deltaOfDeltaOfDegree<deltaOfDeltaOfDegree2){
         return deltaOfDeltaOfDegree;
     } else {
         return deltaOfDeltaOfDegree2;
     }
    }
    
    protected static ArrayList<RouteSegment> getSegmentsWithinDistanceOfRoute(RouteEntity rtE, Location point, double distance) {
        ArrayList<RouteSegment> segs = new ArrayList<RouteSegment>();
        
        List<RouteEntity.RoutePoint> routePoints = rtE.getRoutePoints();
        
        Location segmentStart;
        Location segmentEnd;       
        double thisDistance;
        
        for(int i = 1; i < routePoints.size(); i++) { 
            segmentStart = getLocationFromRoutePoint(routePoints.get(i-1));
            segmentEnd = getLocationFromRoutePoint(routePoints.get(i));
            
            thisDistance = RouteTracker.distanceFromPointToSegment(point, segmentStart, segmentEnd);
            
            // Strictly closer than distance; each matching segment is returned as a pair of
            // Locations.
            if (thisDistance<distance){
                segs.add(new RouteSegment(segmentStart, segmentEnd));
            }
        }
        
        return segs;
    }
    
    /**
     * Convenience method to get the distance from the current location to a point along the given route. 
     * @param end The point along the route to get the distance to
     * @param route The route being traveled
     * @return the distance from the current location to the given end point along the given route. 
     */
    public static double getDistanceAlongRoute(Location end, RouteEntity route) {
        GeoPoint currentGp = Globals.getCurrentLocation();
        Location current = RouteTracker.getLocationFromGeoPoint(currentGp);
        return getDistanceAlongRoute(current, end, route);
    }
    
    /**
     * Returns the distance in meters from the start to the end point along the given route. 
     * @param start The start location for which to find the distance along the road network from. If we are using this method to get the distance from the current location to a given end point along the route then start can be thought of as the current location. 
     * @param end If we are using this method to get the distance from the current location to a given end point along the route then end can be thought of as the end point along the route. 
     * @param route The route being traveled. 
     * @return The route distance in meters between the given start and end locations along the given route.  
     */
    public static double getDistanceAlongRoute(Location start, Location end, RouteEntity route) {
        // startIndex is the far end of the segment nearest start and endIndex the near end of the
        // segment nearest end: start on segment 1 and end on segment 4 sum start→p2, p2→p3, p3→p4
        // and p4→end.
        int startIndex = getIndexOfClosestSegmentToPoint(route, start) + 1;
        int endIndex = getIndexOfClosestSegmentToPoint(route, end);
        
        List<RouteEntity.RoutePoint> routePoints = route.getRoutePoints();
        
        double runningSum = getDistanceBetweenPoints(start, getLocationFromRoutePoint(routePoints.get(startIndex)));
        runningSum += getDistanceBetweenPoints(getLocationFromRoutePoint(routePoints.get(endIndex)), end);
        
        for(int i = startIndex; i<endIndex; i++) {
            runningSum += getDistanceBetweenPoints(getLocationFromRoutePoint(routePoints.get(i)), getLocationFromRoutePoint(routePoints.get(i+1)));
        }
        
        return runningSum;
    }
    
    /**
     * Returns the distance between two points using {@link Location#distanceTo(Location)} 
     * @param start The starting point for this calculation
     * @param end The ending point for this calculation
     * @return the distance in meters between the given points
     * @see Location#distanceTo(Location)
     */
    public static double getDistanceBetweenPoints(Location start,Location end) {
        
        return start.distanceTo(end);        
    }
    
    /*
     * Distance from a point to a line segment. When the projection of the point falls
     * outside the segment, the distance to the nearer end of the segment is returned.
     */
    private static double distanceFromPointToSegment(Location point, Location segmentStart, Location segmentEnd) {
        float distanceFromStart = segmentStart.distanceTo(point);
        float distanceFromEnd = segmentEnd.distanceTo(point);
        
        float lineSegDistance = segmentStart.distanceTo(segmentEnd);
        
        // Example: start (0,0), end (4,0), point (2,3) gives a = b = √13 and L = 4, so the ratio
        // is 0.5.
        double ratio = (1 + (distanceFromStart / lineSegDistance) * (distanceFromStart / lineSegDistance) - (distanceFromEnd / lineSegDistance) * (distanceFromEnd / lineSegDistance) ) / 2;
        
        double distance2Seg;
        if (ratio<=0){
            distance2Seg = distanceFromStart;
        } else if (ratio>=1){
            distance2Seg = distanceFromEnd;
        } else {
            double intersectionToStart = lineSegDistance * ratio;
            // Pythagoras on the right triangle: with the example, √(13 - 2²) = 3 meters.
            distance2Seg = Math.sqrt((distanceFromStart * distanceFromStart) - (intersectionToStart * intersectionToStart));
        }
        
        return distance2Seg;
    }

    private static Location interpolateLocationAlongSegment(Location segmentStart, Location segmentEnd, double interpolationRatio) {
        Location newLocation = new Location("interpolation");
        // Linear in latitude and longitude degrees, not along the great circle.
        newLocation.setLatitude(segmentStart.getLatitude() * (1 - interpolationRatio) + segmentEnd.getLatitude() * interpolationRatio);
        newLocation.setLongitude(segmentStart.getLongitude() * (1 - interpolationRatio) + segmentEnd.getLongitude() * interpolationRatio);
        return newLocation;
    }

    private static Location getLocationFromGeoPoint(GeoPoint gPoint) {
        Location loc = new Location("geopoint"); 
        loc.setLatitude(gPoint.getLatitudeE6() / 1E6);
        loc.setLongitude(gPoint.getLongitudeE6() / 1E6);
        return loc;
    }
    
    private static Location getLocationFromRoutePoint(RouteEntity.RoutePoint rPoint) {
        return getLocationFromGeoPoint(rPoint.point);
    }
    
    /**
     * A segment stored as two Locations; the GeoPoint constructor converts E6 values to degrees.
     */
    public static class RouteSegment {
        Location segmentStart;
        Location segmentEnd;
        
        RouteSegment(GeoPoint segStart, GeoPoint segEnd){
            this.segmentStart = new Location("Manual");
            this.segmentStart.setLatitude(segStart.getLatitudeE6() / 1E6);
            this.segmentStart.setLongitude(segStart.getLongitudeE6() / 1E6);
            this.segmentEnd = new Location("Manual");
            this.segmentEnd.setLatitude(segEnd.getLatitudeE6() / 1E6);
            this.segmentEnd.setLongitude(segEnd.getLongitudeE6() / 1E6);
        }
        
        RouteSegment(Location segStart, Location segEnd){
            this.segmentStart = segStart;
            this.segmentEnd = segEnd;
        }
        
        Location getSegmentStart(){
            return segmentStart;
        }
        
        Location getSegmentEnd(){
            return segmentEnd;
        }
    }
}
