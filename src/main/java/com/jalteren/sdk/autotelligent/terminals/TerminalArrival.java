package com.jalteren.sdk.autotelligent.terminals;

import android.location.Location;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.JalterenDateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * A location representing a "terminal" (a place the device dwelled at), with its arrival time.
 */
public final class TerminalArrival
{
    /** The terminal latitude */
    @SerializedName("latitude")
    public final double latitude;

    /** The terminal longitude */
    @SerializedName("longitude")
    public final double longitude;

    /** The device-time the terminal was arrived at, as a UTC string */
    @SerializedName("arrivalTime")
    public final String arrivalTime;

    /** Initializes the terminal */
    public TerminalArrival(Location terminalLocation)
    {
        // Only coordinates and time are kept; accuracy and other fix data are dropped.
        latitude = terminalLocation.getLatitude();
        longitude = terminalLocation.getLongitude();

        Calendar calendar = Calendar.getInstance();
        // Location.getTime() is milliseconds since the epoch in UTC; the Calendar round trip only
        // produces the equivalent Date for formatting.
        calendar.setTimeInMillis(terminalLocation.getTime());
        Date terminalArrivalDate = calendar.getTime();
        arrivalTime = JalterenDateUtils.getStringFromDateUtc(terminalArrivalDate);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TerminalArrival that = (TerminalArrival) o;

        //noinspection SimplifiableIfStatement
        if (Double.compare(that.latitude, latitude) != 0) return false;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching the
        // doubleToLongBits hash below.
        if (Double.compare(that.longitude, longitude) != 0) return false;
        return arrivalTime.equals(that.arrivalTime);
    }

    @Override
    public int hashCode()
    {
        int result;
        long temp;
        temp = Double.doubleToLongBits(latitude);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // Combines the same three fields as equals; arrivalTime must be non-null or both methods
        // throw.
        result = 31 * result + arrivalTime.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        return TerminalArrival.class.getSimpleName() +
                " => {latitude = " + latitude +
                ", longitude = " + longitude +
                ", arrivalDateUtc = '" + arrivalTime + "'}";
    }
}
