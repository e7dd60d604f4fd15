/*
 * Headunit message carrying a position fix: latitude, longitude, altitude, speed, bearing,
 * accuracy and a timestamp. The values are held in protected fields with no setters in this class.
 * toLocation copies them into an Android Location whose provider name is "autolink", so they can
 * be used wherever platform locations are expected.
 */
package com.jalteren.autolink.messages;

import android.location.Location;

import com.jalteren.autolink.HeadunitNotification;

public class HeadunitLocationChangedNotification extends HeadunitNotification
{
    /**
     * Passed to Location.setTime, which takes milliseconds since the epoch.
     */
    protected long timestampUtcMillis;
    protected double latitude;
    protected double longitude;
    protected double altitude;
    protected float speed;
    protected float bearing;
    protected float accuracy;

    public HeadunitLocationChangedNotification(int id)
    {
        super(id);
    }

    public float getAccuracy()
    {
        return accuracy;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public double getAltitude()
    {
        return altitude;
    }

    public float getSpeed()
    {
        return speed;
    }

    public float getBearing()
    {
        return bearing;
    }

    public long getTime()
    {
        return timestampUtcMillis;
    }

    public Location toLocation()
    {
        // A new Location is built on each call, so changing the returned object never affects this
        // message.
        Location phoneLocation = new Location("autolink");

        phoneLocation.setLatitude(getLatitude());
        phoneLocation.setLongitude(getLongitude());
        phoneLocation.setAltitude(getAltitude());
        phoneLocation.setBearing(getBearing());
        // Setting bearing, accuracy and speed marks them as present on the Location, so its
        // has-checks return true even when the fields are still 0.
        phoneLocation.setAccuracy(getAccuracy());
        phoneLocation.setSpeed(getSpeed());
        phoneLocation.setTime(getTime());
        return phoneLocation;
    }


}
