package com.jalteren.lib.route;

import android.location.Location;

/**
 * Class defining the single segment of the route. Contains start and end
 * {@link Location} objects
 */
public class RouteSegment {
    
    /** Start point of the segment */
    Location segmentStart;
    /** end point of the segment */
    Location segmentEnd;
    
    /**
     * Constructor for the {@link RouteSegment} class initializing to start and
     * end coordinates
     * 
     * @param segStart
     *            Start point of the segment
     * @param segEnd
     *            End point of the segment
     */
    public RouteSegment(Location segStart, Location segEnd) {
        // Stores the given references without copying, so later changes to either Location show
        // through the getters. Null is kept as is.
        this.segmentStart = segStart;
        this.segmentEnd = segEnd;
    }
    
    /**
     * @return the segmentStart
     */
    public Location getSegmentStart() {
        return segmentStart;
    }
    
    /**
     * @return the segmentEnd
     */
    public Location getSegmentEnd() {
        return segmentEnd;
    }
    
}
