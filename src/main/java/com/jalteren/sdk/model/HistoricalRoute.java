/*
 * Merges an updated route with the route it replaces, so the result still carries the stretch
 * already travelled before the updated route begins. The two-argument constructor stores the
 * updated route and, given a previous route, runs mergePoints, mergeSpeedBuckets and
 * updateBoundingBox, each of which fills its own merged field only when its inputs allow. The
 * points, speed-bucket and bounding-box getters return the merged field when it is set and
 * otherwise fall back to the updated route; the other getters and setters delegate to it directly.
 * When the previous route is itself a HistoricalRoute, its startIndex and speedBucketStart let the
 * merge skip the prefix it already carries, so merges can be chained.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HistoricalRoute extends Route {

    /**
     * Route that all non-merged data comes from; the two-argument constructor casts its argument
     * to UpdatedRoute, so any other Route type fails there.
     */
    public UpdatedRoute updatedRoute;

    /**
     * Number of points taken from the previous route, which is also the index in points where the
     * updated route's own points begin; a later merge starts its nearest-point search here.
     */
    public int startIndex;
    public List<GeoPoint> points;
    /**
     * Number of entries in speedBuckets that come from the previous route, the last of which may
     * be a cut LastHistoricalBucket; a later merge resumes bucket scanning from here.
     */
    public int speedBucketStart;
    public List<Bucket> speedBuckets;
    /**
     * Stays null when either route lacks a box, so getBoundingBox falls back to the updated
     * route's box.
     */
    public BoundingBox boundingBox;

    public HistoricalRoute() {
    }

    /**
     * Fields are read in the order writeToParcel writes them (updated route, points, startIndex,
     * buckets, speedBucketStart, box), so a change on one side needs the same change on the other.
     */
    public HistoricalRoute(Parcel parcel) {
        super(parcel);
        this.updatedRoute = (UpdatedRoute) ParcelableUtils.readParcelable(parcel, Route.class.getClassLoader());

        this.points = ParcelableUtils.readTypedListIntoArrayList(parcel, GeoPoint.CREATOR);
        this.startIndex = parcel.readInt();

        this.speedBuckets = ParcelableUtils.readListIntoArrayList(parcel, HistoricalRoute.class.getClassLoader());
        this.speedBucketStart = parcel.readInt();

        this.boundingBox = (BoundingBox) ParcelableUtils.readParcelable(parcel, BoundingBox.class.getClassLoader());
    }

    /**
     * With a null previous route only updatedRoute is set and the merged fields stay null, so
     * every getter reads straight from the updated route.
     */
    public HistoricalRoute(Route updatedRoute, Route route) {
        this.updatedRoute = (UpdatedRoute) updatedRoute;
        this.startIndex = 0;
        this.speedBucketStart = 0;

        if (route == null) {
            return;
        }

        mergePoints(route);
        mergeSpeedBuckets(route);
        updateBoundingBox(route);
    }

    /**
     * Hands all four corners of the two boxes to GeoUtils.createBoxFromPoints; if either route has
     * no box the method returns without touching boundingBox.
     */
    public void updateBoundingBox(Route route) {
        BoundingBox routeB = route.getBoundingBox();
        UpdatedRoute.BoundingBox updatedRouteB = this.updatedRoute.getBoundingBox();

        if (routeB == null || updatedRouteB == null) {
            return;
        }

        GeoPoint routeC1 = routeB.getCorner1();
        GeoPoint routeC2 = routeB.getCorner2();
        GeoPoint updatedRouteC1 = updatedRouteB.getCorner1();
        GeoPoint updatedRouteC2 = updatedRouteB.getCorner2();

        List<GeoPoint> allCoords = Arrays.asList(
                new GeoPoint[]{routeC1, routeC2, updatedRouteC1, updatedRouteC2}
        );

        this.boundingBox = GeoUtils.createBoxFromPoints(allCoords);
        this.boundingBox.toString();
    }

    // Prepends the part of the given route's points that lies before the start of the updated route.
    public void mergePoints(Route route) {
        // Fewer than two points on either route leaves nothing to align, so points stays null and
        // getPoints falls back to the updated route.
        List<GeoPoint> updatedPoints = route.getPoints();
        if (updatedPoints == null || updatedPoints.size() < 2) {
            return;
        }

        List<GeoPoint> pts = this.updatedRoute.getPoints();
        if (pts == null || pts.size() < 2) {
            return;
        }

        // The anchor ptC2 is the updated route's first point; the loop below looks for the
        // previous-route point closest to it, and endC2 records an exact hit.
        boolean endC2 = false;
        GeoPoint ptC2 = pts.get(0);

        int firstIndex = 0;
        int index = 0;
        int itemIndex = 0;
        double dist = Double.MAX_VALUE;

        updatedPoints.size();

        pts.size();

        // A previous HistoricalRoute already carries a prefix of startIndex points, so the search
        // skips them and begins at the old junction.
        if (route instanceof HistoricalRoute) {
            firstIndex = ((HistoricalRoute) route).startIndex;
            index = firstIndex;
            itemIndex = index;
        }

        final int localCount = updatedPoints.size();
        // Keeps the first point at the smallest distance (strict <); a distance of exactly zero
        // stops the search with itemIndex one before the hit, so the hit point, which equals the
        // anchor, is left out of the prefix and not duplicated. Example: a hit at index 5 gives
        // itemIndex 4 and later startIndex 5, keeping points 0 to 4.
        for (; index < localCount; index++) {
            GeoPoint boxC2 = updatedPoints.get(index);
            final double distance = GeoUtils.distanceKM(ptC2, boxC2);
            if (distance < dist) {
                if (distance == 0) {
                    itemIndex = index - 1;
                    endC2 = true;
                    break;
                } else {
                    itemIndex = index;
                    dist = distance;
                }
            }
        }

        if (endC2 == false && itemIndex < firstIndex) {
            return;
        }

        // Three ways to pick the prefix length: if the nearest point is the first one searched,
        // keep it; on an exact hit, keep everything before it; otherwise compare the nearest point
        // with the one before it.
        if (itemIndex == firstIndex) {
            this.startIndex = itemIndex + 1;
        } else if (endC2) {
            this.startIndex = itemIndex + 1;
        } else {
            // Example: nearest point at index 7, with point 6 farther from the anchor, gives d1 >
            // d2 and startIndex 8, so points 0 to 7 come before the updated route's points;
            // otherwise the prefix would end at index 6.
            double d1 = GeoUtils.distanceKM(updatedPoints.get(itemIndex - 1), ptC2);
            double d2 = GeoUtils.distanceKM(updatedPoints.get(itemIndex), ptC2);
            if (d1 > d2) {
                this.startIndex = itemIndex + 1;
            } else {
                this.startIndex = itemIndex;
            }
        }

        // Capacity covers the prefix plus the updated points; startIndex is at most the previous
        // route's point count, so the subList bound stays in range.
        this.points = new ArrayList<>(pts.size() + this.startIndex);
        this.points.addAll(updatedPoints.subList(0, this.startIndex));
        this.points.addAll(pts);

        this.points.size();
    }

    // Prepends the given route's speed buckets up to the start of the updated route and shifts the
    // updated route's bucket offsets accordingly.
    public void mergeSpeedBuckets(Route route) {
        List<Bucket> buckets = route.getSpeedBuckets();
        List<Bucket> updatedBuckets = this.updatedRoute.getSpeedBuckets();

        if (buckets == null || buckets.isEmpty() || updatedBuckets == null
                || updatedBuckets.isEmpty()) {
            return;
        }

        // The first two points of the updated route's first bucket mark the junction: firstPoint
        // is where the new route starts, and secondPoint is searched for inside the previous
        // route's buckets.
        List<GeoPoint> lastBucketPoints = updatedBuckets.get(0).getSpeedBucketPoints();
        if (lastBucketPoints == null || lastBucketPoints.size() < 2) {
            return;
        }

        GeoPoint firstPoint = lastBucketPoints.get(0);
        GeoPoint secondPoint = lastBucketPoints.get(1);

        this.speedBuckets = new ArrayList<>(updatedBuckets.size());

        double startingOffset = 0;
        int firstBucket = 0;
        // Buckets that a previous HistoricalRoute already took from its own history are copied
        // over unchanged, and the running offset starts at the end offset of the last of them.
        // This needs that route's bucket list to hold at least speedBucketStart entries.
        if (route instanceof HistoricalRoute) {
            final HistoricalRoute last = (HistoricalRoute) route;
            firstBucket = last.speedBucketStart;
            if (last.speedBucketStart > 0) {
                speedBucketStart = last.speedBucketStart;
                startingOffset = last.getSpeedBuckets().get(speedBucketStart - 1).getEndOffset();
                speedBuckets.addAll(last.getSpeedBuckets().subList(0, this.speedBucketStart));
            }
        }

        final int count = buckets.size();

        int i = firstBucket;
        for (; i < count; i++) {
            Bucket bucket = buckets.get(i);

            List<GeoPoint> bucketPoints = bucket.getSpeedBucketPoints();
            GeoPoint startPoint = bucketPoints.get(0);
            // If the first scanned bucket already starts at the junction point, nothing more is
            // taken from the previous route.
            if (i == firstBucket && startPoint.equals(firstPoint)) {
                break;
            }

            double currentLength = 0.0;
            boolean isMatch = false;
            GeoPoint previousPoint = startPoint;
            // Walks the bucket's points, summing segment lengths in km until secondPoint is found,
            // then cuts the bucket at the junction. Example: start offset 3000, 0.25 km summed up
            // to the point before the match and 0.05 km from there to firstPoint gives 3000 + 0.3
            // * 1000 = 3300. That value becomes both the cut bucket's end offset and the shift for
            // the updated buckets.
            for (int j = 1; j < bucketPoints.size(); j++) {
                GeoPoint pt = bucketPoints.get(j);
                if (pt.equals(secondPoint)) {
                    isMatch = true;

                    // Counts every bucket up to and including the cut one as history.
                    speedBucketStart = i + 1;

                    double currentStartingOffset = currentLength + GeoUtils.distanceKM(previousPoint,
                            firstPoint);
                    currentStartingOffset = bucket.getStartOffset() + currentStartingOffset * 1000;
                    startingOffset = currentStartingOffset;
                    // The cut bucket keeps the points before index j - 1 and then ends with
                    // firstPoint.
                    LastHistoricalBucket historical = new LastHistoricalBucket(bucket, j - 1,
                            firstPoint, startingOffset);
                    speedBuckets.add(historical);

                    break;
                }
                currentLength += GeoUtils.distanceKM(previousPoint, pt);
                previousPoint = pt;
            }

            if (isMatch) {
                break;
            }

            // Buckets that never reach secondPoint are copied whole.
            speedBuckets.add(bucket);
        }

        // A zero offset occurs when no junction was found and no earlier prefix exists, or when
        // the prefix has zero length; the merged list is then dropped so getSpeedBuckets falls
        // back to the updated route's own list.
        if (startingOffset == 0) {
            this.speedBuckets = null;
            return;
        }

        // Shifts each updated bucket by the prefix length; with 3300, a bucket spanning 0 to 500
        // becomes 3300 to 3800. The setters are called on the bucket objects returned by the
        // updated route's getSpeedBuckets, and no copies are made here.
        for (Bucket bucket : updatedBuckets) {
            bucket.setStartOffset(bucket.getStartOffset() + startingOffset);
            bucket.setEndOffset(bucket.getEndOffset() + startingOffset);
        }

        speedBuckets.addAll(updatedBuckets);
    }

    @Override
    public List<Long> getSegmentIds() {
        return updatedRoute.getSegmentIds();
    }

    @Override
    public void refresh() {
        this.updatedRoute.refresh();
    }

    /**
     * Requires exactly this class and compares the updated route plus every merged field; hashCode
     * below mixes the same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || HistoricalRoute.class != o.getClass()) return false;

        HistoricalRoute that = (HistoricalRoute) o;

        if (!updatedRoute.equals(that.updatedRoute)) return false;
        if (points != null ? !points.equals(that.points) : that.points != null) return false;
        if (startIndex != that.startIndex) return false;
        if (speedBuckets != null ? !speedBuckets.equals(that.speedBuckets)
                : that.speedBuckets != null)
            return false;
        if (speedBucketStart != that.speedBucketStart) return false;
        if (boundingBox != null ? !boundingBox.equals(that.boundingBox) : that.boundingBox != null)
            return false;

        return true;
    }

    @Override
    public BoundingBox getBoundingBox() {
        if (this.boundingBox != null) {
            return this.boundingBox;
        } else {
            return this.updatedRoute.getBoundingBox();
        }
    }

    @Override
    public List<DangerousSlowdown> getDangerousSlowdowns() {
        return this.updatedRoute.getDangerousSlowdowns();
    }

    @Override
    public String getId() {
        return this.updatedRoute.getId();
    }

    @Override
    public List<Incident> getIncidents() {
        return this.updatedRoute.getIncidents();
    }

    @Override
    public List<GeoPoint> getPoints() {
        if (this.points != null) {
            return points;
        } else {
            return this.updatedRoute.getPoints();
        }
    }

    @Override
    public int getRouteQuality() {
        return this.updatedRoute.getRouteQuality();
    }

    @Override
    public List<Bucket> getSpeedBuckets() {
        if (this.speedBuckets != null) {
            return this.speedBuckets;
        } else {
            return this.updatedRoute.getSpeedBuckets();
        }
    }

    @Override
    public Summary getSummary() {
        return this.updatedRoute.getSummary();
    }

    @Override
    public double getTotalDistance() {
        return this.updatedRoute.getTotalDistance();
    }

    @Override
    public int getTravelTimeMinutes() {
        return this.updatedRoute.getTravelTimeMinutes();
    }

    @Override
    public int hashCode() {
        int result = updatedRoute.hashCode();
        result = 31 * result + (points != null ? points.hashCode() : 0);
        result = 31 * result + startIndex;
        result = 31 * result + (speedBuckets != null ? speedBuckets.hashCode() : 0);
        result = 31 * result + speedBucketStart;
        result = 31 * result + (boundingBox != null ? boundingBox.hashCode() : 0);
        return result;
    }

    @Override
    public void setDangerousSlowdowns(List<? extends DangerousSlowdown> dangerousSlowdowns) {
        this.updatedRoute.setDangerousSlowdowns(dangerousSlowdowns);
    }

    @Override
    public void setIncidents(List<? extends Incident> incidents) {
        this.updatedRoute.setIncidents(incidents);
    }

    @Override
    public void setWaypoints(List<GeoPoint> waypoints) {
        this.updatedRoute.setWaypoints(waypoints);
    }

    @Override
    public List<GeoPoint> getWaypoints() {
        return this.updatedRoute.getWaypoints();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelableUtils.writeParcelable(parcel, flags, this.updatedRoute);

        ParcelableUtils.writeTypedList(parcel, this.points);
        parcel.writeInt(this.startIndex);

        ParcelableUtils.writeList(parcel, this.speedBuckets);
        parcel.writeInt(this.speedBucketStart);

        ParcelableUtils.writeParcelable(parcel, flags, this.boundingBox);
    }

    public static final Parcelable.Creator<HistoricalRoute> CREATOR = new Parcelable.Creator<HistoricalRoute>() {
        @Override
        public HistoricalRoute createFromParcel(Parcel parcel) {
            return new HistoricalRoute(parcel);
        }

        @Override
        public HistoricalRoute[] newArray(int i) {
            return new HistoricalRoute[i];
        }
    };

    /**
     * Cut copy of the bucket where the previous route meets the updated one. It keeps the original
     * id, start offset and bucketStart but ends at the junction offset and point, and its getters
     * return its own fields rather than the base Bucket's.
     */
    public static class LastHistoricalBucket extends Bucket {

        public int speedBucketId;
        public double startOffset;
        public double endOffset;
        public List<GeoPoint> speedBucketPoints;
        public float bucketStart;

        /**
         * Reads the fields in the same order that writeToParcel writes them.
         */
        public LastHistoricalBucket(Parcel parcel) {
            super(parcel);
            this.speedBucketId = parcel.readInt();
            this.startOffset = parcel.readDouble();
            this.endOffset = parcel.readDouble();

            this.speedBucketPoints =
                    ParcelableUtils.readTypedListIntoArrayList(parcel, GeoPoint.CREATOR);

            this.bucketStart = parcel.readFloat();
        }

        /**
         * removeAfterIndex is an exclusive end: points 0 to removeAfterIndex - 1 are copied into a
         * new list and pointOnRoute is appended, so the original bucket's list is not changed.
         * Example: removeAfterIndex 0 leaves only pointOnRoute.
         */
        public LastHistoricalBucket(Bucket last, int removeAfterIndex, GeoPoint pointOnRoute,
                double startOffset) {
            this.speedBucketId = last.getSpeedBucketID();
            this.startOffset = last.getStartOffset();
            this.bucketStart = last.getBucketStart();

            this.endOffset = startOffset;
            this.speedBucketPoints =
                    new ArrayList<>(last.getSpeedBucketPoints().subList(0, removeAfterIndex));
            this.speedBucketPoints.add(pointOnRoute);
        }

        @Override
        public float getBucketStart() {
            return bucketStart;
        }

        @Override
        public void setBucketStart(float bucketStart) {
            this.bucketStart = bucketStart;
        }

        @Override
        public double getEndOffset() {
            return endOffset;
        }

        @Override
        public int getSpeedBucketID() {
            return this.speedBucketId;
        }

        @Override
        public List<GeoPoint> getSpeedBucketPoints() {
            return speedBucketPoints;
        }

        @Override
        public double getStartOffset() {
            return this.startOffset;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || LastHistoricalBucket.class != o.getClass()) return false;

            LastHistoricalBucket that = (LastHistoricalBucket) o;

            if (speedBucketId != that.speedBucketId) return false;
            if (Double.compare(that.startOffset, startOffset) != 0) return false;
            if (Double.compare(that.endOffset, endOffset) != 0) return false;
            if (Float.compare(that.bucketStart, bucketStart) != 0) return false;
            if (speedBucketPoints != null ? !speedBucketPoints.equals(that.speedBucketPoints)
                    : that.speedBucketPoints != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result;
            long temp;
            result = speedBucketId;
            temp = Double.doubleToLongBits(startOffset);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(endOffset);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            result = 31 * result + (speedBucketPoints != null ? speedBucketPoints.hashCode() : 0);
            // A value of -0.0f also compares equal to +0.0f here, so both hash to 0.
            result = 31 * result + (bucketStart != +0.0f
                    ? Float.floatToIntBits(bucketStart)
                    : 0);
            return result;
        }

        @Override
        public void setEndOffset(double endOffset) {
            this.endOffset = endOffset;
        }

        @Override
        public void setStartOffset(double startOffset) {
            this.startOffset = startOffset;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(this.speedBucketId);
            parcel.writeDouble(this.startOffset);
            parcel.writeDouble(this.endOffset);

            ParcelableUtils.writeTypedList(parcel, this.speedBucketPoints);

            parcel.writeFloat(this.bucketStart);
        }

        public final static Parcelable.Creator<LastHistoricalBucket> CREATOR =
                new Parcelable.Creator<LastHistoricalBucket>() {
                    @Override
                    public LastHistoricalBucket createFromParcel(Parcel parcel) {
                        return new LastHistoricalBucket(parcel);
                    }

                    @Override
                    public LastHistoricalBucket[] newArray(int i) {
                        return new LastHistoricalBucket[i];
                    }
                };
    }
}
