package com.jalteren.sdk.model;

import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.UserPreferences;

public abstract class Bearing {

    /**
     * Double.MIN_VALUE is the smallest positive double, not a negative one. getDistanceKM returns
     * it until a distance is set.
     */
    public double cachedDistanceKM = Double.MIN_VALUE;

    /**
     * (Internal Only)
     * Get the difference between the bearing to this point and the current heading in Degrees
     *
     * @param location      Location to bearing the difference from
     * @param locationValue Value to use
     * @return double
     */
    public final double getBearingAngle(android.location.Location location, double locationValue) {
        android.location.Location gpsLocation = this.getLocation().toLocation("");

        double z = location.bearingTo(gpsLocation);

        // bearingTo returns -180 to 180; this shifts it to 0 to 360, so -90 becomes 270.
        if (z < 0) {

            z += 360D;
        }

        double x = locationValue;

        // test to see if the expected angle is in the area of the 360 break
        if (x > 270 && z < 90) {

            z += 360D;
        } else if (z > 270 && x < 90) {

            x += 360D;
        }

        double headingY = location.bearingTo(gpsLocation);
        // With heading 350 and bearing 10, z becomes 370 and the result is 20 rather than 340.
        double compMag = z - x;

        return Math.abs(compMag);
    }

    /**
     * Distance to location. Value is dependent on settings Kilometers or Miles.
     *
     * @param loc Position
     * @return double
     */
    public final double getDistance(GeoPoint loc) {

        // Also stores the kilometre distance, so getDistanceKM returns it afterwards.
        this.setDistanceKM(GeoUtils.distanceKM(loc.getLatitude(), loc.getLongitude(), this.getLatitude(), this.getLongitude()));
        double distanceKM = this.getDistanceKM();

        // The METERS setting gives metres (km × 1000); any other setting gives miles.
        if (UserPreferences.getSettingUnits() == UserPreferences.Unit.METERS) {
            return distanceKM * 1000;
        }

        return GeoUtils.kmToMI(distanceKM);
    }

    /**
     * Distance to location in kilometers.
     *
     * @return double
     */
    public final double getDistanceKM() {
        return this.cachedDistanceKM;
    }

    public final double getLatitude() {
        return this.getLocation().getLatitude();
    }

    public final double getLongitude() {
        return this.getLocation().getLongitude();
    }

    /**
     * (Internal Only) Set distance based on location.
     *
     * @param loc Location to calculate distance from
     */
    public final void setDistance(GeoPoint loc) {

        // An invalid point leaves the cached distance unchanged.
        if (GeoPoint.isValid(loc)) {

            this.setDistanceKM(GeoUtils.distanceKM(loc.getLatitude(), loc.getLongitude(), this.getLatitude(), this.getLongitude()));
        }
    }


    public abstract GeoPoint getLocation();

    public final void setDistanceKM(double j) {
        this.cachedDistanceKM = j;
    }
}
