/*
 * Models a routing response: a RoutesResponse holds a Trip of routes and waypoints plus a list of
 * incidents, and a subclass supplies that response through getResponse. After parsing, postParse
 * refreshes every route, gives each route the trip's waypoint points, indexes the incidents by id,
 * and attaches to each route the incidents whose ids match its segment ids. equals and hashCode
 * pass down from the outer response to RoutesResponse, Trip and Waypoint, leaving the derived
 * incident map out. The outer class parcels only its version and request id, while Trip and
 * Waypoint parcel their own lists and fields in a fixed order.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.jalteren.sdk.model.json.GeometryJsonAdapter;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

import common.collections.IncidentMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A routes response which includes a collection of routes.
 *
 */
public abstract class BaseRoutesResponse<TResponse extends BaseRoutesResponse.RoutesResponse & Parcelable>
        extends JsonEntityBase implements Parcelable {

//region RoutesResponse class

    /**
     * Response to a routing request
     *
     */
    public abstract static class RoutesResponse implements Parcelable {
        //region members
        @SerializedName("trip")
        public Trip trip;

        @SerializedName("incidents")
        public List<EnhancedIncident> incidents;

        /**
         * Lookup from incident id to incident, built by buildIncidentMap. It is left out of
         * equals, hashCode and the Parcel, so a copy read from a Parcel has it null until it is
         * built again.
         */
        public IncidentMap<Incident> incidentMap;
        //endregion


        public RoutesResponse() {
        }


        //region equals, hashcode
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            // Comparing getClass means two different RoutesResponse subclasses never compare
            // equal, even with the same trip and incidents.
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            RoutesResponse response = (RoutesResponse) obj;

            if (trip != null ? !trip.equals(response.trip) : response.trip != null) {
                return false;
            }

            return incidents != null ? incidents.equals(response.incidents) : response.incidents == null;
        }

        @Override
        public int hashCode() {
            int result = trip != null ? trip.hashCode() : 0;
            result = 31 * result + (incidents != null ? incidents.hashCode() : 0);
            return result;
        }
        //endregion


        //region post-parse
        public final void buildIncidentMap() {
            // Returns early once built, so repeated calls keep the first map even if the incidents
            // change later. An empty incident list still leaves an empty, non-null map, which
            // linkIncidentsToRoutes relies on.
            if (this.incidentMap != null) {
                return;
            }

            this.incidentMap = new IncidentMap<Incident>();
            List<Incident> incidentList = getIncidents();
            if (incidentList.isEmpty()) {
                return;
            }

            for (Incident item : incidentList) {
                this.incidentMap.put(item.getId(), item);
            }
        }

        /**
         * Must run after buildIncidentMap, because incidentMap is read without a null check;
         * postParse calls the two in that order.
         */
        public final void linkIncidentsToRoutes() {
            List<Route> routes = getRoutes();
            if (routes == null) {
                return;
            }

            for (Route route : routes) {
                // Routes with no segment ids are skipped and keep whatever incidents they already
                // had.
                if (route.getSegmentIds() == null || route.getSegmentIds().isEmpty()) {
                    continue;
                }

                ArrayList<Incident> routeIncidents = new ArrayList<Incident>();
                // Segment ids are looked up as incident ids; for example, segments 5, 7 and 9 with
                // only incident 7 in the map give the route a one-item list holding incident 7,
                // and a route with no matches gets an empty list.
                for (long segmentId : route.getSegmentIds()) {

                    Incident incident = this.incidentMap.get(segmentId);
                    if (incident == null) {
                        continue;
                    }

                    routeIncidents.add(incident);
                }

                route.setIncidents(routeIncidents);
            }
        }
        //endregion


        //region getters
        public List<Incident> getIncidents() {
            // Returns a fresh copy, so callers may change the list without touching the parsed
            // incidents; the EnhancedIncident items are widened to Incident here.
            return (this.incidents != null) ? new ArrayList<Incident>(this.incidents) : Collections.<Incident>emptyList();
        }

        public List<Route> getRoutes() {
            // Null only when there is no trip at all; a trip without routes gives an empty list
            // instead.
            return (trip == null) ? null : trip.getRoutes();
        }


        public List<GeoPoint> getWaypoints() {
            Trip trip2 = this.trip;
            // A missing trip or waypoint list yields an empty list rather than null.
            if ((trip2 == null) || (trip2.getWaypoints() == null)) {
                return Collections.emptyList();
            }
            @SuppressWarnings("ConstantConditions")
            List<GeoPoint> list = CollectionUtils.asReadOnlyList(CollectionUtils.map(trip2.getWaypoints(),
                    new CollectionUtils.IFunction<Waypoint, GeoPoint>() {
                        @Override
                        public GeoPoint apply(Waypoint item) {
                            // Each waypoint contributes its geometry, in waypoint order, even when
                            // that geometry is null.
                            return item.getPoint();
                        }
                    }));
            return list;
        }
        //endregion


        //region Parcelable implementation
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The trip is written as one Parcelable and the incidents as a typed list; the Parcel
            // constructor reads them in the same order.
            dest.writeParcelable(this.trip, flags);
            dest.writeTypedList(this.incidents);
        }

        public RoutesResponse(Parcel in) {
            this.trip = in.readParcelable(Trip.class.getClassLoader());
            // readTypedList fills an existing list, so a fresh one is created first.
            this.incidents = new ArrayList<EnhancedIncident>();
            in.readTypedList(this.incidents, EnhancedIncident.CREATOR);
        }
        //endregion
    }
    //endregion


    //region Trip class

    /**
     * A representation of a routed trip
     *
     */
    public static class Trip implements Parcelable {
        //region memebers
        @SerializedName("wayPoints")
        public List<Waypoint> waypoints;

        @SerializedName("routes")
        public List<UpdatedRoute> routes;
        //endregion


        public Trip() {
        }


        //region getters
        public List<Route> getRoutes() {
            // With routes present, returns a read-only list whose items are the same UpdatedRoute
            // objects, seen as Route through the identity function below.
            if (routes == null) {
                return Collections.emptyList();
            }

            CollectionUtils.IFunction<UpdatedRoute, Route> function = new CollectionUtils.IFunction<UpdatedRoute, Route>() {
                @Override
                public Route apply(UpdatedRoute item) {
                    return item;
                }
            };
            List list = CollectionUtils.asReadOnlyList(CollectionUtils.map(routes, function));
            return list;
        }

        public List<Waypoint> getWaypoints() {
            return waypoints;
        }
        //endregion


        //region equals, hashCode
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // An exact class check, so a Trip subclass never equals a plain Trip.
            if (obj == null || obj.getClass() != Trip.class) {
                return false;
            }
            Trip trip = (Trip) obj;
            if (this.routes != null ? !this.routes.equals(trip.routes) : trip.routes != null) {
                return false;
            }
            return this.waypoints != null ? this.waypoints.equals(trip.waypoints) : trip.waypoints == null;
        }

        @Override
        public int hashCode() {
            int result = this.routes != null ? this.routes.hashCode() : 0;
            int i = result * 31;
            return i + (this.waypoints != null ? this.waypoints.hashCode() : 0);
        }
        //endregion


        //region Parcelable implementation
        @Override
        public String toString() {
            return Trip.class.getSimpleName() + " = {routes=" + this.routes + ", waypoints=" + this.waypoints + "}";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Routes are written before waypoints, and the Parcel constructor reads them in that
            // order.
            ParcelableUtils.writeTypedList(dest, this.routes);
            ParcelableUtils.writeTypedList(dest, this.waypoints);
        }

        public Trip(Parcel in) {
            this.routes = ParcelableUtils.readTypedListIntoArrayList(in, UpdatedRoute.CREATOR);
            this.waypoints = ParcelableUtils.readTypedListIntoArrayList(in, Waypoint.CREATOR);
        }

        public static final Creator<Trip> CREATOR = new Creator<Trip>() {
            @Override
            public Trip createFromParcel(Parcel source) {
                return new Trip(source);
            }

            @Override
            public Trip[] newArray(int size) {
                return new Trip[size];
            }
        };
        //endregion
    }
    //endregion


    //region Waypoint class

    /**
     * Values representing a single point along a multi-stop route
     *
     */
    public static class Waypoint implements Parcelable {

        @SerializedName("id")
        public long id;

        @SerializedName("geometry")
        @JsonAdapter(GeometryJsonAdapter.class)
        public GeoPoint geometry;


        public Waypoint() {
        }


        //region getters
        public GeoPoint getPoint() {
            return geometry;
        }
        //endregion


        //region equals, hashcode
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || Waypoint.class != obj.getClass()) {
                return false;
            }

            Waypoint waypoint = (Waypoint) obj;
            if (id != waypoint.id) {
                return false;
            }
            return geometry != null ? geometry.equals(waypoint.geometry) : waypoint.geometry == null;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into an int by XOR of its high and low halves; for id 4294967297
            // both halves are 1, so the fold gives 0.
            int hashCode = (int) (id ^ (id >>> 32));
            return 31 * hashCode + (geometry != null ? geometry.hashCode() : 0);
        }

        @Override
        public String toString() {
            return Waypoint.class.getSimpleName() + " = {id=" + this.id + ", geometry=" + this.geometry + "}";
        }
        //endregion


        //region Parcelable implementation
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.id);
            // The id is written before the geometry, and the Parcel constructor reads them back in
            // that order, using GeoPoint's class loader.
            ParcelableUtils.writeParcelable(dest, flags, this.geometry);
        }

        public Waypoint(Parcel in) {
            this.id = in.readLong();
            this.geometry = (GeoPoint) ParcelableUtils.readParcelable(in, GeoPoint.class.getClassLoader());
        }

        public static final Creator<Waypoint> CREATOR = new Creator<Waypoint>() {
            @Override
            public Waypoint createFromParcel(Parcel source) {
                return new Waypoint(source);
            }

            @Override
            public Waypoint[] newArray(int size) {
                return new Waypoint[size];
            }
        };
        //endregion
    }
    //endregion


    //region getters
    public abstract TResponse getResponse();
    //endregion


    //region equals, hashCode
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        BaseRoutesResponse<?> baseRoutesResponse = (BaseRoutesResponse<?>) obj;
        // Two outer responses are equal when they have the same concrete class and equal inner
        // responses; version and request id are not compared.
        return getResponse().equals(baseRoutesResponse.getResponse());
    }

    @Override
    public int hashCode() {
        return getResponse().hashCode();
    }
    //endregion


    //region getters
    public List<Route> getRoutes() {
        TResponse response = getResponse();
        // A null response gives an empty list, and the result is wrapped read-only in either case.
        List<Route> list = (response == null) ? Collections.<Route>emptyList() : response.getRoutes();
        return CollectionUtils.asReadOnlyList(list);
    }
    //endregion


    //region JsonEntityBase implementation
    @Override
    public void postParse() {
        TResponse response = getResponse();
        if (response == null) {
            return;
        }

        List<Route> routes = getRoutes();
        // The same waypoint list, computed once, is handed to every route.
        List<GeoPoint> waypoints = response.getWaypoints();
        for (Route route : routes) {
            route.refresh();
            route.setWaypoints(waypoints);
        }

        // The incident map has to exist before linking, since linkIncidentsToRoutes reads it
        // without checking.
        response.buildIncidentMap();
        response.linkIncidentsToRoutes();
    }
    //endregion


    //region Parcelable implementation
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the inherited version and request id are written here; the Parcel constructor reads
        // them back in the same order.
        dest.writeInt(this.version);
        dest.writeString(this.requestId);
    }

    public BaseRoutesResponse() {
    }

    public BaseRoutesResponse(Parcel in) {
        new TypeToken<TResponse>() {
        }.getRawType();
        this.version = in.readInt();
        this.requestId = in.readString();
    }
    //endregion
}
