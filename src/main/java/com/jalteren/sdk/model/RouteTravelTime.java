package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.CollectionUtils;

import java.util.List;

/**
 * Represents a travel time matrix for a driving route.
 *
 * @see TravelTime
 */
public class RouteTravelTime {

    @SerializedName("id")
    public String id;

    @SerializedName("uncongestedTravelTimeMinutes")
    public int uncongestedTravelTimeMinutes;

    @SerializedName("TravelTimes")
    public RouteTravelTimes travelTimes;

    /**
     * Gets the <i>travel times</i> contained within the route travel time
     * matrix.
     *
     * @return a read-only collection of {@link TravelTime} objects.
     */
    public List<TravelTime> getTravelTimes() {
        // Throws NullPointerException when the JSON had no "TravelTimes" object, because
        // travelTimes is then null.
        return travelTimes.getRouteTravelTimes();
    }

    public static class RouteTravelTimes {
        @SerializedName("TravelTime")
        public List<TravelTime> travelTimeList;

        public List<TravelTime> getRouteTravelTimes() {
            // Callers get a read-only list. Changes must go through travelTimeList.
            return CollectionUtils.asReadOnlyList(travelTimeList);
        }
    }

    public int getUncongestedTravelTime() {
        return uncongestedTravelTimeMinutes;
    };
}
