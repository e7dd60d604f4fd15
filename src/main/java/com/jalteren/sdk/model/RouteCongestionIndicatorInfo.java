/*
 * Builds a congestion indicator from a route's speed buckets by placing each bucket's start on a 0
 * to 1 scale of the route's total length.
 */
package com.jalteren.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Route Congestion Indicator Info model
 *
 */
public class RouteCongestionIndicatorInfo {

    private float totalScale = 0;
    private List<Route.Bucket> buckets = new ArrayList<Route.Bucket>();

    public float getTotalScale() {
        return totalScale;
    }

    /**
     * CongestionIndicatorModel buckets
     *
     * @return Route Congestion Indicator buckets
     */
    public List<Route.Bucket> getBuckets() {
        return buckets;
    }

    public void setBuckets(List<Route.Bucket> buckets) {
        this.buckets = buckets;
    }

    public void addBucket(Route.Bucket bucket) {
        if (buckets == null) {
            buckets = new ArrayList<Route.Bucket>();
        }
        buckets.add(bucket);
    }

    /**
     * Returns null for a null or empty list; otherwise it changes the given buckets in place and
     * reuses that same list. The last bucket's end offset is taken as the route length, and each
     * bucket's start becomes the previous bucket's end offset divided by that length. Example: end
     * offsets 200, 500 and 1000 give starts 0, 0.2 and 0.5.
     */
    public static RouteCongestionIndicatorInfo fromSpeedBucketList(List<Route.Bucket> speedBuckets) {
        if (speedBuckets != null && !speedBuckets.isEmpty()) {
            RouteCongestionIndicatorInfo result = new RouteCongestionIndicatorInfo();
            result.totalScale = 1; // We always use normalized buckets (0-1 range)

            int totalSpeedBuckets = speedBuckets.size();
            Route.Bucket lastBucket = speedBuckets.get(totalSpeedBuckets - 1);
            double totalRouteDistanceMs = lastBucket.getEndOffset();
            float previousBucketEnd = 0;
            for (Route.Bucket bkt : speedBuckets) {

                bkt.setBucketStart(previousBucketEnd);
                previousBucketEnd = (float) (bkt.getEndOffset() / totalRouteDistanceMs);
            }
            result.setBuckets(speedBuckets);
            return result;
        } else {
            return null;
        }
    }
}
