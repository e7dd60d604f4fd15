/*
 * Models a route that is filled either by Gson from JSON keys named in the @SerializedName
 * annotations or from an Android Parcel, together with nested bounding box, speed bucket, road and
 * summary types that are built the same two ways. The route's points live in a transient list.
 * That list is filled by the constructor or the parcel, or later decoded from the encoded polyline
 * string through Route.decodePoints when getPoints finds it empty. Each writeToParcel and its
 * matching parcel constructor must handle fields in exactly the same order, because a Parcel
 * carries no field names. equals and hashCode cover most of the state, but incidentIds and
 * dangerousSlowdowns take part in neither.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.model.json.GeometryJsonAdapter;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A route read from JSON or a parcel, with its points decoded from an encoded polyline. */
public class UpdatedRoute extends Route {
    /** A simple bounding box model with corner points. */
    public static class BoundingBox extends com.jalteren.sdk.model.BoundingBox {
        /** Creates bounding boxes from parcels. */
        public static final Parcelable.Creator<BoundingBox> CREATOR = new Parcelable.Creator<BoundingBox>() {
            @Override
            public BoundingBox createFromParcel(final Parcel source) {
                return new BoundingBox(source);
            }

            @Override
            public BoundingBox[] newArray(final int size) {
                return new BoundingBox[size];
            }
        };

        /**
         * Gson converts the JSON geometry for each corner into a GeoPoint through
         * GeometryJsonAdapter rather than through default field mapping.
         */
        @SerializedName("corner1")
        @JsonAdapter(GeometryJsonAdapter.class)
        public GeoPoint corner1;
        @SerializedName("corner2")
        @JsonAdapter(GeometryJsonAdapter.class)
        public GeoPoint corner2;

        public BoundingBox() {
            // The parent receives null corners. The getters below are overridden to return this
            // class's own fields, so the parent's values are never used by them.
            super(null, null);
        }

        @Override
        public GeoPoint getCorner1() {
            return corner1;
        }

        @Override
        public GeoPoint getCorner2() {
            return corner2;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // corner1 is written before corner2, and the parcel constructor reads them back in
            // that same order; swapping one side would swap the corners.
            ParcelableUtils.writeParcelable(dest, flags, corner1);
            ParcelableUtils.writeParcelable(dest, flags, corner2);
        }

        /** Creates a bounding box with the corner points read from the given parcel. */
        public BoundingBox(final Parcel parcel) {
            // The parent gets nulls instead of the parcel, so nothing is read from the parcel
            // before the two corners that writeToParcel wrote.
            super(null, null);
            corner1 = (GeoPoint) ParcelableUtils.readParcelable(parcel, GeoPoint.class.getClassLoader());
            corner2 = (GeoPoint) ParcelableUtils.readParcelable(parcel, GeoPoint.class.getClassLoader());
        }
    }

    /** A contiguous grouping of segments representing a specific range of speed values. */
    @SuppressWarnings("unused")
    public static class Bucket extends Route.Bucket {
        /** Creates a contiguous grouping of segments representing a specific range of speed values. */
        public Bucket(final Parcel parcel) {
            super(parcel);
            // Reads speedBucketId, startOffset, endOffset, polyline and bucketStart in the order
            // writeToParcel writes them.
            speedBucketId = parcel.readInt();
            startOffset = parcel.readDouble();
            endOffset = parcel.readDouble();
            polyline = ParcelableUtils.readString(parcel);
            bucketStart = parcel.readFloat();
        }
        public static final Parcelable.Creator<Bucket> CREATOR = new Parcelable.Creator<Bucket>() {
            @Override
            public Bucket createFromParcel(final Parcel source) {
                return new Bucket(source);
            }

            @Override
            public Bucket[] newArray(final int size) {
                return new Bucket[size];
            }
        };

        @SerializedName("speedBucket")
        public int speedBucketId;
        @SerializedName("startOffset")
        public double startOffset;
        @SerializedName("endOffset")
        public double endOffset;
        @SerializedName("polyline")
        public String polyline;
        public float bucketStart;

        public Bucket() {
            speedBucketId = 0;
            startOffset = 0.0;
            endOffset = 0.0;
            polyline = null;
            bucketStart = 0.0F;
        }

        @Override
        public float getBucketStart() {
            return bucketStart;
        }

        @Override
        public void setBucketStart(final float bucketStart) {
            this.bucketStart = bucketStart;
        }

        @Override
        public double getEndOffset() {
            return endOffset;
        }

        @Override
        public int getSpeedBucketID() {
            return speedBucketId;
        }

        @Override
        public List<GeoPoint> getSpeedBucketPoints() {
            // The polyline is decoded on every call and nothing is cached, so repeated calls
            // repeat the decoding work.
            if (!TextUtils.isEmpty(polyline)) {
                return decodePoints(polyline);
            }

            // A null or empty polyline gives an immutable empty list, so callers must not add to
            // the result.
            return Collections.emptyList();
        }

        @Override
        public double getStartOffset() {
            return startOffset;
        }

        @Override
        public void setEndOffset(final double endOffset) {
            this.endOffset = endOffset;
        }

        @Override
        public void setStartOffset(final double startOffset) {
            this.startOffset = startOffset;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeInt(speedBucketId);
            dest.writeDouble(startOffset);
            dest.writeDouble(endOffset);
            ParcelableUtils.writeString(dest, polyline);
            dest.writeFloat(bucketStart);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            // The exact-class check means an instance of any subclass is never equal to a Bucket,
            // which keeps equals symmetric.
            if (o == null || Bucket.class != o.getClass()) return false;

            final Bucket bucket = (Bucket) o;

            if (speedBucketId != bucket.speedBucketId) {
                return false;
            }
            // Double.compare counts NaN as equal to NaN and 0.0 as different from -0.0, which
            // matches the doubleToLongBits values used in hashCode.
            if (Double.compare(bucket.startOffset, startOffset) != 0) {
                return false;
            }
            if (Double.compare(bucket.endOffset, endOffset) != 0) {
                return false;
            }
            if (Float.compare(bucket.bucketStart, bucketStart) != 0) {
                return false;
            }
            return polyline != null ? polyline.equals(bucket.polyline)
                : bucket.polyline == null;

        }

        @Override
        public int hashCode() {
            int result;
            long temp;
            result = speedBucketId;
            temp = Double.doubleToLongBits(startOffset);
            // Folds the 64 bits of the double into an int by XORing the high half into the low
            // half before mixing it with the multiplier 31.
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(endOffset);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            result = 31 * result + (polyline != null ? polyline.hashCode() : 0);
            // In Java -0.0f == +0.0f is true, so both zeros hash to 0. equals still tells them
            // apart, which is allowed because unequal objects may share a hash. For example,
            // bucketStart 0.0f adds 0 here.
            result = 31 * result + (bucketStart != +0.0f ? Float.floatToIntBits(bucketStart) : 0);
            return result;
        }
    }

    /** A road named in a route summary. */
    public static class Road extends Route.Road {
        /** Creates roads from parcels. */
        public static final Parcelable.Creator<Road> CREATOR = new Parcelable.Creator<Road>() {
            @Override
            public Road createFromParcel(final Parcel source) {
                return new Road(source);
            }

            @Override
            public Road[] newArray(final int size) {
                return new Road[size];
            }
        };

        @SerializedName("roadClass")
        public String roadClass;
        @SerializedName("name")
        public String name;

        public Road() {
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // roadClass is written before name, the order the parcel constructor reads them back.
            ParcelableUtils.writeString(dest, roadClass);
            ParcelableUtils.writeString(dest, name);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || Road.class != o.getClass()) return false;

            final Road road = (Road) o;

            // Nulls are handled on both sides, so two roads with null roadClass and equal names
            // are equal.
            if (roadClass != null ? !roadClass.equals(road.roadClass)
                : road.roadClass != null) {
                return false;
            }
            return name != null ? name.equals(road.name) : road.name == null;

        }

        @Override
        public int hashCode() {
            int result = roadClass != null ? roadClass.hashCode() : 0;
            result = 31 * result + (name != null ? name.hashCode() : 0);
            return result;
        }

        public Road(final Parcel parcel) {
            roadClass = ParcelableUtils.readString(parcel);
            name = ParcelableUtils.readString(parcel);
        }
    }

    /** Summary information about a route. */
    public static class Summary extends Route.Summary {
        /** Creates summary information about a route from parcels. */
        public static final Parcelable.Creator<Summary> CREATOR = new Parcelable.Creator<Summary>() {
            @Override
            public Summary createFromParcel(final Parcel source) {
                return new Summary(source);
            }

            @Override
            public Summary[] newArray(final int size) {
                return new Summary[size];
            }
        };

        @SerializedName("roads")
        public List<Road> roads;
        @SerializedName("text")
        public String text;

        public Summary() {
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // roads are written as a typed list before text, and the parcel constructor reads them
            // in that order.
            ParcelableUtils.writeTypedList(dest, roads);
            ParcelableUtils.writeString(dest, text);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || Summary.class != o.getClass()) return false;

            final Summary summary = (Summary) o;

            if (roads != null ? !roads.equals(summary.roads)
                : summary.roads != null) {
                return false;
            }
            // The raw text is compared, not the trimmed value that getText returns. Two summaries
            // whose texts differ only in surrounding spaces give the same getText but are not
            // equal.
            return text != null ? text.equals(summary.text) : summary.text == null;

        }

        @Override
        public String getText() {
            // Leading and trailing whitespace is removed on each call; a null text stays null.
            return text == null ? null : text.trim();
        }

        @Override
        public int hashCode() {
            int result = roads != null ? roads.hashCode() : 0;
            result = 31 * result + (text != null ? text.hashCode() : 0);
            return result;
        }

        public Summary(final Parcel parcel) {
            super(parcel);
            // Each road is rebuilt through Road.CREATOR into a new ArrayList.
            roads = ParcelableUtils.readTypedListIntoArrayList(parcel, Road.CREATOR);
            text = ParcelableUtils.readString(parcel);
        }

    }

    public static final Parcelable.Creator<UpdatedRoute> CREATOR = new Parcelable.Creator<UpdatedRoute>() {
        @Override
        public UpdatedRoute createFromParcel(final Parcel source) {
            return new UpdatedRoute(source);
        }

        @Override
        public UpdatedRoute[] newArray(final int size) {
            return new UpdatedRoute[size];
        }
    };
    @SerializedName("averageSpeed")
    public double averageSpeed;

    @SerializedName("boundingBox")
    public BoundingBox boundingBox;

    @SerializedName("hasClosures")
    public boolean hasClosures;

    @SerializedName("abnormalityMinutes")
    public int abnormalityMinutes;

    @SerializedName("id")
    public String routeId;

    @SerializedName("routeQuality")
    public int routeQuality;

    @SerializedName("routeSpeedBuckets")
    public List<Bucket> speedBuckets;

    /**
     * Filled from the JSON key "incidents" and returned by getSegmentIds. It is not the incidents
     * list below.
     */
    @SerializedName("incidents")
    public List<Long> incidentIds;

    /**
     * Being transient, this list and the next two are skipped by Gson. Being final, they are never
     * replaced: the setters clear and refill them. Dangerous slowdowns are not parceled, so a
     * route rebuilt from a parcel has none.
     */
    public transient final List<DangerousSlowdown> dangerousSlowdowns = new ArrayList<DangerousSlowdown>();

    public transient final List<Incident> incidents = new ArrayList<Incident>();

    /**
     * Filled by the constructor, by the parcel, or by refresh decoding polyline. getPoints
     * triggers that decoding when the list is empty.
     */
    public transient final List<GeoPoint> points = new ArrayList<GeoPoint>();

    /**
     * Not final, so it may be replaced; getWaypoints and setWaypoints create a new list whenever
     * it is null.
     */
    @SerializedName("routeWaypoints")
    public List<GeoPoint> waypoints = new ArrayList<GeoPoint>();

    @SerializedName("statusId")
    public int statusId;

    @SerializedName("summary")
    public Summary summary;

    @SerializedName("polyline")
    public String polyline;

    @SerializedName("totalDistance")
    public double totalDistance;

    @SerializedName("travelTimeMinutes")
    public int travelTimeMinutes;

    @SerializedName("trafficConsidered")
    public boolean trafficConsidered;

    @SerializedName("uncongestedTravelTimeMinutes")
    public int uncongestedTravelTimeMinutes;

    /** Creates a route with the given id and points. */
    public UpdatedRoute(final String routeId, final List<GeoPoint> points) {
        super();

        this.routeId = routeId;
        // A null points argument leaves the list empty, so a later getPoints call falls back to
        // decoding polyline.
        if (points != null) {
            this.points.clear();
            this.points.addAll(points);
        }
    }

    /** Creates an empty route. */
    public UpdatedRoute() {
        super();
    }

    @Override
    public List<Long> getSegmentIds() {
        return incidentIds;
    }

    @Override
    public void refresh() {
        // Points are replaced only when polyline is non-empty. Otherwise the current points,
        // possibly none, are kept.
        if (!TextUtils.isEmpty(polyline)) {
            points.clear();
            points.addAll(Route.decodePoints(polyline));
        }
    }

    public UpdatedRoute(final Parcel parcel) {
        // Fields are read in the exact order writeToParcel writes them: scalars, polyline,
        // incidentIds, incidents, points, waypoints, summary, boundingBox, then speedBuckets.
        super(parcel);

        routeId = ParcelableUtils.readString(parcel);
        uncongestedTravelTimeMinutes = parcel.readInt();
        routeQuality = parcel.readInt();
        hasClosures = ParcelableUtils.readBoolean(parcel);
        travelTimeMinutes = parcel.readInt();
        abnormalityMinutes = parcel.readInt();
        averageSpeed = parcel.readDouble();
        trafficConsidered = ParcelableUtils.readBoolean(parcel);
        statusId = parcel.readInt();
        totalDistance = parcel.readDouble();
        polyline = ParcelableUtils.readString(parcel);
        incidentIds = ParcelableUtils.readListIntoArrayList(parcel, null);

        incidents.clear();
        // Every incident is rebuilt with EnhancedIncident.CREATOR, so after a parcel round trip
        // each incident is an EnhancedIncident.
        incidents.addAll(ParcelableUtils.readTypedListIntoArrayList(parcel, EnhancedIncident.CREATOR));
        points.clear();
        // Points come back already decoded, so getPoints does not decode the polyline again unless
        // this list is empty.
        points.addAll(ParcelableUtils.readTypedListIntoArrayList(parcel, GeoPoint.CREATOR));
        waypoints.clear();
        waypoints.addAll(ParcelableUtils.readTypedListIntoArrayList(parcel, GeoPoint.CREATOR));

        summary = (Summary) ParcelableUtils.readParcelable(parcel, Summary.class.getClassLoader());
        boundingBox = (BoundingBox) ParcelableUtils.readParcelable(parcel, BoundingBox.class.getClassLoader());
        speedBuckets = ParcelableUtils.readTypedListIntoArrayList(parcel, Bucket.CREATOR);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || UpdatedRoute.class != o.getClass()) return false;

        UpdatedRoute route = (UpdatedRoute) o;

        if (routeId != null ? !routeId.equals(route.routeId) : route.routeId != null)
            return false;
        if (uncongestedTravelTimeMinutes != route.uncongestedTravelTimeMinutes) return false;
        if (routeQuality != route.routeQuality) return false;
        if (hasClosures != route.hasClosures) return false;
        if (travelTimeMinutes != route.travelTimeMinutes) return false;
        if (abnormalityMinutes != route.abnormalityMinutes) return false;
        if (Double.compare(route.averageSpeed, averageSpeed) != 0) return false;
        if (trafficConsidered != route.trafficConsidered) return false;
        if (statusId != route.statusId) return false;
        if (Double.compare(route.totalDistance, totalDistance) != 0) return false;
        if (polyline != null ? !polyline.equals(route.polyline) : route.polyline != null)
            return false;
        if (incidents != null ? !incidents.equals(route.incidents) : route.incidents != null)
            return false;
        // The transient points list is compared too. A route whose points were decoded by
        // getPoints is not equal to an otherwise identical route that has not decoded yet.
        if (points != null ? !points.equals(route.points) : route.points != null)
            return false;
        if (waypoints != null ? !waypoints.equals(route.waypoints) : route.waypoints != null)
            return false;
        if (summary != null ? !summary.equals(route.summary) : route.summary != null)
            return false;
        if (boundingBox != null ? !boundingBox.equals(route.boundingBox) : route.boundingBox != null)
            return false;
        return speedBuckets != null ? speedBuckets.equals(route.speedBuckets) : route.speedBuckets == null;
    }

    @Override
    public List<DangerousSlowdown> getDangerousSlowdowns() {
        // Returns the live list itself, so a caller's changes alter this route's slowdowns.
        return this.dangerousSlowdowns;
    }

    @Override
    public String getId() {
        return routeId;
    }

    @Override
    public List<Incident> getIncidents() {
        // The backing incidents list is passed through CollectionUtils.asReadOnlyList instead of
        // being returned directly, unlike getDangerousSlowdowns.
        return CollectionUtils.asReadOnlyList(incidents);
    }

    @Override
    public List<GeoPoint> getPoints() {
        // Decodes lazily on first use. If the polyline is also empty, an empty list is returned
        // and refresh runs again on the next call. The returned list is the live field.
        if ((points == null) || (points.isEmpty())) {
            refresh();
        }
        return points;
    }

    @Override
    public int getRouteQuality() {
        return routeQuality;
    }

    @Override
    public List<Route.Bucket> getSpeedBuckets() {
        // Copies into a new list because a List<Bucket> cannot be returned as a
        // List<Route.Bucket>; changing the copy does not change this route.
        return speedBuckets != null ? new ArrayList<Route.Bucket>(speedBuckets) : Collections.<Route.Bucket>emptyList();
    }

    @Override
    public double getTotalDistance() {
        return totalDistance;
    }

    @Override
    public int getTravelTimeMinutes() {
        return travelTimeMinutes;
    }

    @Override
    public List<GeoPoint> getWaypoints() {
        if (waypoints == null) {
            // Replaces a null list with an empty one so callers never receive null.
            waypoints = new ArrayList<GeoPoint>();
        }
        return CollectionUtils.asReadOnlyList(waypoints);
    }

    @Override
    public int hashCode() {
        // Covers the same fields as equals, so equal routes get equal hashes; it also includes the
        // transient points, which can change after getPoints.
        int result = routeId != null ? routeId.hashCode() : 0;
        result = 31 * result + uncongestedTravelTimeMinutes;
        result = 31 * result + routeQuality;
        result = 31 * result + (hasClosures ? 1 : 0);
        result = 31 * result + travelTimeMinutes;
        result = 31 * result + abnormalityMinutes;
        long temp;
        temp = Double.doubleToLongBits(averageSpeed);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (trafficConsidered ? 1 : 0);
        result = 31 * result + statusId;
        temp = Double.doubleToLongBits(totalDistance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (polyline != null ? polyline.hashCode() : 0);
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        result = 31 * result + (boundingBox != null ? boundingBox.hashCode() : 0);
        result = 31 * result + (speedBuckets != null ? speedBuckets.hashCode() : 0);
        result = 31 * result + (incidents != null ? incidents.hashCode() : 0);
        result = 31 * result + (points != null ? points.hashCode() : 0);
        result = 31 * result + (waypoints != null ? waypoints.hashCode() : 0);
        return result;
    }

    @Override
    public void setDangerousSlowdowns(final List<? extends DangerousSlowdown> dangerousSlowdowns) {
        this.dangerousSlowdowns.clear();
        // The list is cleared before addAll, so a null argument throws only after the old
        // slowdowns are gone.
        this.dangerousSlowdowns.addAll(dangerousSlowdowns);
    }

    @Override
    public void setIncidents(final List<? extends Incident> incidents) {
        this.incidents.clear();
        this.incidents.addAll(incidents);
    }

    @Override
    public synchronized void setWaypoints(final List<GeoPoint> waypoints) {
        if (this.waypoints == null) {
            this.waypoints = new ArrayList<GeoPoint>();
        }
        this.waypoints.clear();
        // A null argument leaves the waypoints empty instead of throwing.
        if (waypoints != null) this.waypoints.addAll(waypoints);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // This order must stay in step with the parcel constructor. Adding a field means inserting
        // it at the same position on both sides.
        ParcelableUtils.writeString(dest, routeId);
        dest.writeInt(uncongestedTravelTimeMinutes);
        dest.writeInt(routeQuality);
        ParcelableUtils.writeBoolean(dest, hasClosures);
        dest.writeInt(travelTimeMinutes);
        dest.writeInt(abnormalityMinutes);
        dest.writeDouble(averageSpeed);
        ParcelableUtils.writeBoolean(dest, trafficConsidered);
        dest.writeInt(statusId);
        dest.writeDouble(totalDistance);
        ParcelableUtils.writeString(dest, polyline);
        ParcelableUtils.writeList(dest, incidentIds);

        ParcelableUtils.writeTypedList(dest, incidents);
        ParcelableUtils.writeTypedList(dest, points);
        ParcelableUtils.writeTypedList(dest, waypoints);

        ParcelableUtils.writeParcelable(dest, flags, summary);
        ParcelableUtils.writeParcelable(dest, flags, boundingBox);
        ParcelableUtils.writeTypedList(dest, speedBuckets);
    }

    @Override
    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    @Override
    public Summary getSummary() {
        return summary;
    }
}
