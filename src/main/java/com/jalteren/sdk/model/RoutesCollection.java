/*
 * Holds a routing response: Gson reads result into a RoutesResponse whose Trip carries the routes,
 * alongside one shared list of incidents. After parsing, postParse decodes each route's compressed
 * geometry, indexes the incidents by id and gives each route the incident objects its ids refer
 * to. The whole tree is also Parcelable. The incident index is not written to the parcel; it is
 * rebuilt, and the incidents matched again, when a RoutesResponse is read back.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoutesCollection extends JsonEntityBase implements Parcelable{
	
	public static class RoutesResponse implements Parcelable {
		/**
		 * Mirrors the Trip JSON object, which carries only the Routes list; its parcel form is
		 * that list written as typed Route entries.
		 */
		static class Trip implements Parcelable
		{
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
			@SerializedName("Routes")
			private List<Route> routes;

			public List<Route> getRoutes() {
				return routes;
			}

			@Override
		    public int describeContents() {
		        return 0;
		    }

		    @Override
		    public void writeToParcel(Parcel dest, int flags) {
		        dest.writeTypedList(routes);
		    }
		    public Trip() {}

		    private Trip(Parcel in) {
		        routes = new ArrayList<Route>();
		        in.readTypedList(routes, Route.CREATOR);
		    }
		}

        public static final Creator<RoutesResponse> CREATOR = new Creator<RoutesResponse>() {
            @Override
            public RoutesResponse createFromParcel(Parcel source) {
                return new RoutesResponse(source);
            }

            @Override
            public RoutesResponse[] newArray(int size) {
                return new RoutesResponse[size];
            }
        };
        @SerializedName( "Trip" )
        private Trip trip;

        @SerializedName( "Incidents" )
        private List<Incident> incidents = new ArrayList<Incident>();
        /**
         * Index from incident id to incident, built by initIncidentsMap and read only by
         * matchIncidents; it is never parceled.
         */
        private Map<Long, Incident> incidentBodiesMap;

		/**
		 * Returns null when the response had no Trip object.
		 */
		public List<Route> getRoutes() {
			if (trip == null) return null;
			return trip.getRoutes();
		}
		
		/**
		 * Always replaces the index, leaving it empty for a null or empty incident list; with
		 * duplicate ids the later incident wins.
		 */
		private void initIncidentsMap() {
		    incidentBodiesMap = new HashMap<Long, Incident>();
            if (incidents != null && (!incidents.isEmpty())) {

                for (Incident i : incidents) {
                    incidentBodiesMap.put(i.getId(), i);
                }
            }

        }

        /**
         * Needs initIncidentsMap to have run first, since it reads the index without a null check.
         * Routes with a null or empty id list keep whatever incidents they already had, and ids
         * missing from the index are dropped. Example: a route listing ids 5 and 9, with incidents
         * 5 and 7 present, receives only incident 5.
         */
        private void matchIncidents() {
            if (getRoutes() != null) {
                for (Route r : getRoutes()) {
                    if (r.getIncidentIds() != null) {
                        if (!r.getIncidentIds().isEmpty()) {
                            ArrayList<Incident> newIncidents = new ArrayList<Incident>();
                            for (Long incId : r.getIncidentIds()) {
                                if (incidentBodiesMap.containsKey(incId)) {
                                    newIncidents.add(incidentBodiesMap.get(incId));
                                }
                            }
                            // Attach the incidents matching the route's incident IDs
                            r.setIncidents(newIncidents);
                        }
                    }
                }
            }
        }

		@Override
		public final String toString() {
			try {
				Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
				return gson.toJson(this);
			} catch (Exception ex) {
				return String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(),
						ex.toString());
			}
		}

		@Override
	    public int describeContents() {
	        return 0;
	    }

	    /**
	     * Writes the trip and then the incidents; the parcel constructor must read them in this
	     * same order.
	     */
	    @Override
	    public void writeToParcel(Parcel dest, int flags) {
	        dest.writeParcelable(this.trip, flags);
            dest.writeTypedList(this.incidents);
	    }
	    public RoutesResponse() {}

	    private RoutesResponse(Parcel in) {
	        this.trip = in.readParcelable(Trip.class.getClassLoader());
            in.readTypedList(this.incidents, Incident.CREATOR);
            // The index must be built before matchIncidents runs, because the parcel carries no
            // copy of it.
            this.initIncidentsMap();
            this.matchIncidents();
	    }
	}
    @SerializedName("result")
    private RoutesResponse response;

    @Override
    public void postParse() {
        if (response != null) {
            // Decode geometry stored in compressed format
            List<Route> routes = response.getRoutes();
            if ((routes != null) && (routes.size() != 0)) {
                for (Route r : routes) {
                    r.decodeCompressedPoints();
                }
            }
            response.initIncidentsMap();
            response.matchIncidents();
        }
    }
	
	public List<Route> getRoutes() {
		return response.getRoutes();
	}
	
	@Override
    public int describeContents() {
        return 0;
    }
	
	/**
	 * The field order here must match the private Parcel constructor: response, then status id,
	 * then status text.
	 */
	@Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.response, flags);
        dest.writeInt(this.statusId);
        dest.writeString(this.statusText);
    }
	public static final Creator<RoutesCollection> CREATOR = new Creator<RoutesCollection>() {
        @Override
        public RoutesCollection createFromParcel(Parcel source) {
            return new RoutesCollection(source);
        }

        @Override
        public RoutesCollection[] newArray(int size) {
            return new RoutesCollection[size];
        }
    };
    public RoutesCollection() {}

    private RoutesCollection(Parcel in) {
        this.response = in.readParcelable(RoutesResponse.class.getClassLoader());
        this.statusId = in.readInt();
        this.statusText = in.readString();
    }
}
