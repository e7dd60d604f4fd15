/*
 * Wraps an SDK Route and adds a label, a rank and a departure time. It forwards the route queries
 * and the incident, slowdown and waypoint setters to the wrapped instance. The extra fields feed
 * two time estimates: estimateArrivalMillis adds the route's travel time to a start instant, and
 * getRemainingTravelMinutes subtracts the time elapsed since departure. Instances are built from a
 * Route and then configured through the chained with* methods, which change this object in place.
 * The route and the departure time travel through a Parcel via CREATOR and writeToParcel.
 */
package com.jalteren.android.app.routes;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.model.BoundingBox;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.Route;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class JalterenRoute extends Route {

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<JalterenRoute> CREATOR = new Parcelable.Creator<JalterenRoute>()
    {
        @Override
        public JalterenRoute createFromParcel(Parcel source)
        {
            return new JalterenRoute(source);
        }

        @Override
        public JalterenRoute[] newArray(int size)
        {
            return new JalterenRoute[size];
        }
    };
    /**
     * The wrapped route; most overridden getters return its values instead of the superclass
     * state.
     */
    public final Route route;
    public String label;
    public int rank;
    public long departureTime;

    public JalterenRoute(Parcel source)
    {
        super(source);

        // Reads the route and then the departure time, the order writeToParcel writes them, so the
        // two orders must change together.
        this.route = source.readParcelable(Route.class.getClassLoader());
        this.departureTime = source.readLong();
    }

    public JalterenRoute(Route route)
    {
        this.route = route;
    }

    /**
     * Returns epoch milliseconds, or 0 when the travel time is negative. A non-null departureDate
     * wins over the departureTime field, and a start of 0 or less falls back to the current clock.
     * Example: 30 travel minutes give 1,800,000 ms, so with departureTime 1,000,000 and a null
     * date the result is 2,800,000.
     */
    public long estimateArrivalMillis(final Date departureDate)
    {
        long estimatedArrivalTime = 0;
        // convert estimated travel time in minutes to milliseconds
        final long estimatedTravelTimeMillis = TimeUnit.MINUTES.toMillis(getTravelTimeMinutes());
        if (estimatedTravelTimeMillis >= 0) {

            final long startTime = (departureDate != null) ? departureDate.getTime() : departureTime;

            if (startTime > 0) {
                // calc arrival time based on travel time
                estimatedArrivalTime = startTime + estimatedTravelTimeMillis;
            } else {
                // no start time known, so use the current time
                estimatedArrivalTime = System.currentTimeMillis() + estimatedTravelTimeMillis;
            }
        }

        return estimatedArrivalTime;
    }

    public String getLabel()
    {
        return label;
    }

    public int getRank()
    {
        return rank;
    }

    /**
     * Compares departure time, label, rank and the wrapped route, the same four values that
     * hashCode mixes.
     */
    @Override
    public boolean equals(Object o)
    {
        boolean equal = false;
        if (this == o) {
            return true;
        }
        if (null != o && getClass() == o.getClass()) {
            final JalterenRoute routeResult = (JalterenRoute) o;
            equal = departureTime == routeResult.departureTime
                    && null != label && label.equals(routeResult.label)
                    && rank == routeResult.rank
                    && route.equals(routeResult.route);
        }

        return equal;
    }

    public Route getRoute()
    {
        return route;
    }

    /**
     * Starts from the full travel time. It subtracts the elapsed time only when the departure time
     * and the travel time are both positive and the departure lies in the past. Example: 30
     * minutes with a departure 10 minutes ago gives 1,800,000 − 600,000 = 1,200,000 ms, which is
     * 20 minutes. After 40 minutes the result is −10, since nothing clamps it and toMinutes
     * truncates toward zero.
     */
    public int getRemainingTravelMinutes()
    {
        int remainingTravelTimeMinutes = getTravelTimeMinutes();

        // calc time left to destination based on departure time
        final long estimatedTravelTimeMillis = TimeUnit.MINUTES.toMillis(remainingTravelTimeMinutes);
        if (departureTime > 0 && estimatedTravelTimeMillis > 0) {
            final long elapsedTimeMillis = System.currentTimeMillis() - departureTime;
            if (elapsedTimeMillis > 0) {
                final long remainingTravelTimeMillis = estimatedTravelTimeMillis - elapsedTimeMillis;
                remainingTravelTimeMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(
                        remainingTravelTimeMillis);
            }
        }

        return remainingTravelTimeMinutes;
    }

    @Override
    public BoundingBox getBoundingBox()
    {
        return route.getBoundingBox();
    }

    @Override
    public List<DangerousSlowdown> getDangerousSlowdowns()
    {
        return route.getDangerousSlowdowns();
    }

    @Override
    public String getId()
    {
        return route.getId();
    }

    @Override
    public List<Incident> getIncidents()
    {
        return route.getIncidents();
    }

    @Override
    public List<GeoPoint> getPoints()
    {
        return route.getPoints();
    }

    @Override
    public void refresh()
    {
    }

    @Override
    public int getRouteQuality()
    {
        return route.getRouteQuality();
    }

    @Override
    public List<Bucket> getSpeedBuckets()
    {
        return route.getSpeedBuckets();
    }

    @Override
    public List<Long> getSegmentIds()
    {
        return null;
    }

    @Override
    public Summary getSummary()
    {
        return route.getSummary();
    }

    @Override
    public double getTotalDistance()
    {
        return route.getTotalDistance();
    }

    @Override
    public int getTravelTimeMinutes()
    {
        return route.getTravelTimeMinutes();
    }

    @Override
    public List<GeoPoint> getWaypoints()
    {
        return route.getWaypoints();
    }

    /**
     * Changes this object and returns it for chaining. Label, rank and departure time all take
     * part in equals and hashCode, so changing them on an instance held in a hashed collection
     * breaks lookups.
     */
    public JalterenRoute withLabel(final String label)
    {
        this.label = label;
        return this;
    }

    @Override
    public int hashCode()
    {
        int result = route.hashCode();
        // Folds the 64-bit departure time into an int by XORing its high and low halves.
        result = 31 * result + (int) (departureTime ^ (departureTime >>> 32));
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + rank;
        return result;
    }

    public JalterenRoute withRank(final int rank)
    {
        this.rank = rank;
        return this;
    }

    public JalterenRoute withDepartureTime(final long departureTime)
    {
        this.departureTime = departureTime;
        return this;
    }

    @Override
    public void setDangerousSlowdowns(final List<? extends DangerousSlowdown> dangerousSlowdowns)
    {
        route.setDangerousSlowdowns(dangerousSlowdowns);
    }

    @Override
    public void setIncidents(final List<? extends Incident> incidents)
    {
        route.setIncidents(incidents);
    }

    @Override
    public void setWaypoints(final List<GeoPoint> waypoints)
    {
        route.setWaypoints(waypoints);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(route, 0);
        dest.writeLong(departureTime);
    }

}
