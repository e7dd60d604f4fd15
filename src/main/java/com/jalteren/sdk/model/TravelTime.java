package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TravelTime {

    @SerializedName("departureTime")
    public String departureTime;

    @SerializedName("arrivalTime")
    public String arrivalTime;

    @SerializedName("travelTimeMinutes")
    public int travelTimeMinutes;

    @SerializedName("abnormalityMinutes")
    public int abnormalityMinutes;

    @SerializedName("averageSpeed")
    public double averageSpeed;

    @SerializedName("routeHasClosures")
    public boolean routeHasClosures;

    @SerializedName("routeRestricted")
    public boolean routeRestricted;

    /**
     * Indicates the quality of the route.
     */
    public enum RouteQuality {
        STOP_AND_GO(0),
        HEAVY(1),
        MODERATE(2),
        FREE_FLOW(3),
        CLOSED(255),
        UNKNOWN(-1);


        public int routeQualityId;

        RouteQuality(int routeQualityid) {
            this.routeQualityId = routeQualityid;
        }


    }

    public RouteQuality routeQuality;

    public TravelTime() {
        routeQuality = RouteQuality.UNKNOWN;
    }


    /**
     * Closures or restrictions always give CLOSED, whatever the times are. Otherwise the
     * percentage over free flow picks the band. For example, 30 minutes against 20 free-flow
     * minutes is 50% over, which gives HEAVY. A trip faster than free flow is negative and gives
     * FREE_FLOW.
     */
    public final void updateRouteQuality(int freeFlowTravelTime){


        if (doesRouteHaveClosures() || isRouteRestricted()) {
            routeQuality = RouteQuality.CLOSED;
        } else {
            // A zero on either side is treated as free flow, which skips the division.
            if (freeFlowTravelTime == 0 || getTravelTime() == 0) {
                routeQuality = RouteQuality.FREE_FLOW;
            } else {
                double percentageOverFreeFlow = ((double) getTravelTime() / (double) freeFlowTravelTime - 1) * 100;
                if (percentageOverFreeFlow < 25) {
                    routeQuality = RouteQuality.FREE_FLOW;
                } else if (percentageOverFreeFlow < 50) {
                    routeQuality = RouteQuality.MODERATE;
                } else if (percentageOverFreeFlow < 75) {
                    routeQuality = RouteQuality.HEAVY;
                } else {
                    routeQuality = RouteQuality.STOP_AND_GO;
                }
            }
        }
    }

    /**
     * True if there are closures along the route, false otherwise.
     *
     * @return True if there are closures along the route, false otherwise.
     */
    public boolean doesRouteHaveClosures() {
        return routeHasClosures;
    }

    /**
     * Returns the estimated arrival time.
     *
     * @return The estimated arrival time.
     */
    public Date getArrivalTime() {
        if (arrivalTime == null) {
            return null;
        }

        try {
            // Expects a literal trailing Z and no milliseconds; any other form returns null.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(this.arrivalTime);
        } catch (ParseException ex) {
            return null;
        }
    }

    /**
     * Returns the estimated departure time.
     *
     * @return The estimated departure time.
     */
    public Date getDepartureTime() {
        if (departureTime == null) {
            return null;
        }

        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(this.departureTime);
        } catch (ParseException ex) {
            return null;
        }
    }


    /**
     * Returns the quality of the route.
     *
     * @param freeFlowTravelTime The travel time without traffic, used to determine traffic quality.
     * @return The quality of the route.
     */
    public RouteQuality getRouteQuality(int freeFlowTravelTime) {
        // The result is cached once it is known. Later calls return the first result even with a
        // different free-flow time, unless updateRouteQuality is called again.
        if(routeQuality == RouteQuality.UNKNOWN){
            updateRouteQuality(freeFlowTravelTime);
        }

        return routeQuality;
    }

    /**
     * Total travel time for the route, in minutes.
     *
     * @return Total travel time for the route, in minutes.
     */
    public int getTravelTime() {
        return travelTimeMinutes;
    }

    /**
     * Returns true if the route is restricted, false otherwise.
     *
     * @return True if the route is restricted, false otherwise.
     */
    public boolean isRouteRestricted() {
        return this.routeRestricted;
    }
}
