package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a driving route between an origin and destination. This class is
 * abstract so that client applications may create their own implementations.
 *
 */
public abstract class Route implements Parcelable {

    /**
     * Base class for the summary of a {@link Route}.
     *
     */
    public static abstract class Summary implements Parcelable {
        public Summary() { }

        /** Creates an instance from a {@link Parcel}. */
        public Summary(Parcel parcel) {
        }

        public abstract String getText();

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Base class for a road used with the {@link Route} class.
     *
     */
    public static abstract class Road implements Parcelable {
        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Represents a speed range on the route.
     */
    public static abstract class Bucket implements Parcelable {
        public Bucket() { }

        /** Creates an instance from a {@link Parcel}. */
        public Bucket(Parcel parcel) { }

        /**
         * Gets the speed bucket id value.
         *
         * @return the speed bucket id.
         */
        public abstract int getSpeedBucketID();

        /**
         * Gets the list of {@link GeoPoint geographic points} on the route that
         * with speed assigned to the speed bucket.
         *
         * @return a list of {@link GeoPoint geographic points} on the route.
         */
        public abstract java.util.List<GeoPoint> getSpeedBucketPoints();

        /**
         * Gets the bucket start.
         *
         * @return the bucket start.
         */
        public abstract float getBucketStart();

        /**
         * Sets the bucket start.
         *
         * @param value
         *            the new value of the bucket start.
         */
        public abstract void setBucketStart(float value);

        /**
         * Gets the start offset for geographic location that is on the route
         * and identified with the start bucket value.
         *
         * @return the start offset.
         */
        public abstract double getStartOffset();

        /**
         * Sets the start offset for geographic location that is on the route
         * and identified with the start bucket value.
         *
         * @param value
         *            the new value of the start offset.
         */
        public abstract void setStartOffset(double value);

        /**
         * Gets the end offset for a geographic location that is on the route and
         * identified with the end bucket value.
         *
         * @return the end offset.
         */
        public abstract double getEndOffset();

        /**
         * Sets the end offset for a geographic location that is on the route and
         * identified with the end bucket value.
         *
         * @param value
         *            the new value of the end offset.
         */
        public abstract void setEndOffset(double value);

        @Override
        public int describeContents() {
            return 0;
        }
    }

    public Route() {
    }

    /** Creates an instance from a {@link Parcel}. */
    public Route(Parcel parcel) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public abstract void refresh();

    public abstract String getId();

    public abstract double getTotalDistance();

    public abstract int getTravelTimeMinutes();

    public abstract Route.Summary getSummary();

    public abstract BoundingBox getBoundingBox();

    public abstract List<Bucket> getSpeedBuckets();

    public abstract List<GeoPoint> getPoints();

    public abstract List<Long> getSegmentIds();

    public abstract List<Incident> getIncidents();
    public abstract void setIncidents(List<? extends Incident> value);

    public abstract List<DangerousSlowdown> getDangerousSlowdowns();
    public abstract void setDangerousSlowdowns(List<? extends DangerousSlowdown> value);

    public abstract List<GeoPoint> getWaypoints();
    public abstract void setWaypoints(List<GeoPoint> value);

    public abstract int getRouteQuality();

    /**
     * Gets the route's destination point.
     *
     * @return a {@link GeoPoint} representing the route's destination point.
     */
    public GeoPoint getDestination() {
        // Prefers the last waypoint as the destination. Only when there are no waypoints does it
        // fall back to the last decoded route point. It returns null when both lists are empty.
        // Both getters must return non-null lists.
        List<GeoPoint> waypoints = getWaypoints();
        if (!waypoints.isEmpty()) {
            return waypoints.get(waypoints.size() - 1);
        }

        List<GeoPoint> points = getPoints();
        return points.isEmpty() ? null : points.get(points.size() - 1);
    }

    /**
     * Gets the route's origin point.
     *
     * @return a {@link GeoPoint} representing the route's origin point.
     */
    public GeoPoint getOrigin() {
        // Mirrors getDestination: the first waypoint, else the first route point, else null when
        // both lists are empty.
        List<GeoPoint> waypoints = getWaypoints();
        if (!waypoints.isEmpty()) {
            return waypoints.get(0);
        }

        List<GeoPoint> points = getPoints();
        return points.isEmpty() ? null : points.get(0);
    }

    /**
     * Decodes a series of points using the polyline encoding algorithm.
     *
     * @param encodedPoints
     *            the encoded points.
     * @return a new list of {@link GeoPoint}s.
     */
    public static List<GeoPoint> decodePoints(String encodedPoints) {
        // Each coordinate is a delta from the previous one, and latitude always comes before
        // longitude. A partial pair at the end of the input stops decoding.
        List<GeoPoint> points = new ArrayList<GeoPoint>();
        // Any exception ends decoding quietly and keeps the points added so far. A null or
        // truncated string therefore gives an empty or shortened list, never an exception.
        try {
            int index = 0, lat = 0, lng = 0;
            while (index < encodedPoints.length()) {
                int b, shift = 0, result = 0;
                do {
                    // Characters are offset by 63. The low five bits carry data, least significant
                    // group first, and bit 0x20 says another group follows.
                    b = encodedPoints.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The lowest bit holds the sign. An odd result of 3 gives ~(3 >> 1) = -2, and an
                // even result of 4 gives 4 >> 1 = 2.
                int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                lat += dlat;

                shift = 0;
                result = 0;
                do {
                    b = encodedPoints.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                lng += dlng;

                // Values are fixed-point with five decimals, so a running total of 3850000 becomes
                // 38.5.
                points.add(new GeoPoint(((double) lat) / 1E5d, ((double) lng) / 1E5d));
            }
        } catch (Exception ex) {
        }
        return points;
    }
}
