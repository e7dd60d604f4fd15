/*
 * Holds the answer to an updated-route request, read from the JSON key "result" or from a parcel.
 * UpdatedRouteResponse adds a better trip and an alternate trip to the inherited routes response.
 * getUpdatedRoute delegates to getBestRoute, which takes the first route of the inherited trip,
 * and getRoutes lists that route followed by the better trip's routes. Each parcel layout writes
 * the superclass data first and then this level's fields, and the parcel constructors read in the
 * same order.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Results from an updated route request. */
public class UpdatedRouteResults extends BaseRoutesResponse<UpdatedRouteResults.UpdatedRouteResponse> {
    /** Creates results from parcels. */
    public static final Parcelable.Creator<UpdatedRouteResults> CREATOR = new Parcelable.Creator<UpdatedRouteResults>() {
        @Override
        public UpdatedRouteResults createFromParcel(final Parcel source) {
            return new UpdatedRouteResults(source);
        }

        @Override
        public UpdatedRouteResults[] newArray(final int size) {
            return new UpdatedRouteResults[size];
        }
    };

    @SerializedName("result")
    public UpdatedRouteResponse response;

    public UpdatedRouteResults(final UpdatedRouteResponse response) {
        super();
        this.response = response;
    }

    @Override
    public UpdatedRouteResponse getResponse() {
        return response;
    }

    /** Returns the updated route (if any). */
    public Route getUpdatedRoute() {
        // Returns null when there is no response, no trip, or a trip with no routes.
        return response != null ? response.getBestRoute() : null;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        // The response follows the superclass data, the same order the parcel constructor reads it
        // in.
        dest.writeParcelable(response, flags);
    }

    /** Route response holding a better trip and an alternate trip. */
    public static class UpdatedRouteResponse extends RoutesResponse {
        /** Creates responses from parcels. */
        public static final Parcelable.Creator<UpdatedRouteResponse> CREATOR = new Parcelable.Creator<UpdatedRouteResponse>() {
            @Override
            public UpdatedRouteResponse createFromParcel(final Parcel source) {
                return new UpdatedRouteResponse(source);
            }

            @Override
            public UpdatedRouteResponse[] newArray(final int size) {
                return new UpdatedRouteResponse[size];
            }
        };

        @SerializedName("betterTrip")
        public Trip betterTrip;

        @SerializedName("alternateTrip")
        public Trip alternateTrip;

        /** Creates an empty response. */
        public UpdatedRouteResponse() {
            super();
        }

        /** Returns the routes of the better trip, if any. */
        public List<Route> getBetterTripRoutes() {
            // A missing better trip gives an empty list instead of null.
            return betterTrip == null ? Collections.<Route>emptyList() : CollectionUtils.asReadOnlyList(betterTrip.getRoutes());
        }

        /** Returns the first route of the trip, if any. */
        public Route getBestRoute() {
            // trip is inherited from the parent response; only its first route is used.
            if (trip == null) {
                return null;
            }
            List<Route> routes = trip.getRoutes();
            return routes.size() > 0 ? routes.get(0) : null;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            // An instanceof check, unlike the exact-class checks in UpdatedRoute, lets a subclass
            // instance compare equal if super.equals also agrees.
            if (!(o instanceof UpdatedRouteResponse)) {
                return false;
            }

            if (!super.equals(o)) {
                return false;
            }

            UpdatedRouteResponse that = (UpdatedRouteResponse) o;

            if (betterTrip != null ? !betterTrip.equals(that.betterTrip) : that.betterTrip != null) {
                return false;
            }
            return alternateTrip != null ? alternateTrip.equals(that.alternateTrip)
                : that.alternateTrip == null;
        }

        @Override
        public List<Route> getRoutes() {
            // For example, a trip with routes [A, B] and a better trip with [C] gives [A, C]. B is
            // left out, and alternateTrip never appears here.
            List<Route> routes = new ArrayList<Route>();
            Route updatedRoute = getBestRoute();
            if (updatedRoute != null) {
                routes.add(updatedRoute);
            }
            routes.addAll(getBetterTripRoutes());
            return CollectionUtils.asReadOnlyList(routes);
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (betterTrip != null ? betterTrip.hashCode() : 0);
            result = 31 * result + (alternateTrip != null ? alternateTrip.hashCode() : 0);
            return result;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            // betterTrip is written before alternateTrip, and the parcel constructor reads them
            // back in that order.
            dest.writeParcelable(betterTrip, flags);
            dest.writeParcelable(alternateTrip, flags);
        }

        public UpdatedRouteResponse(final Parcel source) {
            super(source);

            // Trip's class loader is passed so the parcel can find the Trip class when rebuilding
            // either trip.
            betterTrip = source.readParcelable(Trip.class.getClassLoader());
            alternateTrip = source.readParcelable(Trip.class.getClassLoader());
        }
    }

    public UpdatedRouteResults(final Parcel source) {
        super(source);
        response = source.readParcelable(UpdatedRouteResponse.class.getClassLoader());
    }
}
