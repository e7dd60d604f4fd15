package com.jalteren.sdk.config;

public class UserLocationConfig extends SdkConfigSection {

    public UserLocationConfig(SdkConfigPreferences preferences) {
        super(preferences, "UserLocation");
    }

    /**
     * Minimum distance between location updates.
     * @return distance in meters.
     */
    public long getMinDistanceMeters() {
        // 1000 is the fallback passed to asLong.
        return getEntry("MinDistanceMeters").readValue().asLong(1000);
    }

    /**
     * Minimum interval between location updates.
     *
     * @return interval in milliseconds.
     */
    public long getMinUpdateInterval() {
        // 1800 * 1000 ms is 30 minutes.
        return getEntry("MinUpdateInterval").readValue().asLong(1800 * 1000);
    }
}
