package com.jalteren.sdk.config;

import com.jalteren.sdk.utils.GeoUtils;

/**
 * Alert settings from the "AlertsManager" section. Distances are in meters and the refresh
 * interval is in milliseconds.
 */
public class AlertsManagerConfig extends SdkConfigSection {

    public AlertsManagerConfig(SdkConfigPreferences preferences) {
        super(preferences, "AlertsManager");
    }

    /**
     * Get the tolerance of current location used during alerts request.
     *
     * @return at location tolerance in meters.
     */
    public int getAtLocationTolerance() {
        return this.getEntry("AtLocationTolerance").readValue().asInt(200);
    }

    /**
     * Get the distance to start the cone forward calculation before a maneuver.
     *
     * @return cone forward calculation start distance in meters.
     */
    public int getCalculationStartDistance() {
        return this.getEntry("CalculationStartDistance").readValue().asInt(100);
    }

    /**
     * The angle, in degrees, between the central vector of the cone and (right forward,
     * left forward, up forward, down forward)
     *
     * @return degrees covered
     */
    public float getForwardConeAngle() {
        // This is a half-angle: 45 degrees to each side of the central vector gives a cone 90
        // degrees wide.
        return this.getEntry("ConeAngle").readValue().asFloat(45);
    }

    /**
     * Get max length from the center to radius in meters.
     */
    public int getLookAheadMaxDistance() {
        // The default is 3 miles in meters, roughly 4.8 km.
        return this.getEntry("LookAheadMaxDistance").readValue().asInt(GeoUtils.miToMeters(3f));
    }

    /**
     * Get min length from the center to radius in meters.
     */
    public int getLookAheadMinDistance() {
        // The default is 1 mile in meters, roughly 1.6 km.
        return this.getEntry("LookAheadMinDistance").readValue().asInt(GeoUtils.miToMeters(1f));
    }

    /**
     * Get the on route tolerance used during alerts request.
     *
     * @return on route tolerance in meters.
     */
    public int getOnRouteTolerance() {
        return this.getEntry("OnRouteTolerance").readValue().asInt(200);
    }

    /**
     * Get the auto refresh interval for parking alerts in milliseconds.
     *
     * @return parking alerts auto refresh interval in milliseconds
     */
    public long getParkingRefreshInterval() {
        // 180000 ms is 3 minutes.
        return this.getEntry("ParkingRefreshInterval").readValue().asLong(180000l);
    }

    /**
     * Get the speed factor to calculate the distance from the center for parking alerts.
     *
     * @return speedFactor
     */
    public float getParkingSpeedFactor() {
        // The parking factor defaults to 12, slightly above the general speed factor of 10.
        return this.getEntry("ParkingSpeedFactor").readValue().asFloat(12f);
    }

    /**
     * Get the request retries count.
     *
     * @return retries count
     */
    public int getRetryCount() {
        return this.getEntry("RetryCount").readValue().asInt(2);
    }

    /**
     * Get the speed factor to calculate the distance from the center.
     *
     * @return speedFactor
     */
    public float getSpeedFactor() {
        return this.getEntry("SpeedFactor").readValue().asFloat(10f);
    }
}
