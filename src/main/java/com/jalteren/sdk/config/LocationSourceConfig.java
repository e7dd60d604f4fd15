package com.jalteren.sdk.config;

import java.util.concurrent.TimeUnit;

public class LocationSourceConfig extends SdkConfigSection {

    public LocationSourceConfig(SdkConfigPreferences preferences) {
        super(preferences, "LocationSource");
    }

    /**
     * Get maximum update interval in milliseconds.
     *
     * @return max update interval in milliseconds.
     */
    public long getMaxInterval() {
        // 2000 ms is 2 seconds.
        return getEntry("MaxInterval").readValue().asLong(TimeUnit.SECONDS.toMillis(2));
    }

    /**
     * Get staleness time in milliseconds.
     *
     * @return staleness time in milliseconds.
     */
    public long getStaleThreshold() {
        // Fixed at 360000 ms, 6 minutes. It is not read from the section.
        return TimeUnit.MINUTES.toMillis(6);
    }

    /**
     * Get location refresh interval (milliseconds)
     *
     * @return location refresh interval (in milliseconds)
     */
    public long getRefreshInterval() {
        // 60000 ms is one minute.
        return getEntry("RefreshInterval").readValue().asLong(TimeUnit.SECONDS.toMillis(60));
    }

    /**
     * Get the longest time location updates may be held back and delivered together, in
     * milliseconds; 0 delivers each update at once.
     *
     * @return max wait time in milliseconds.
     */
    public long getMaxWaitTime() {
        return getEntry("MaxWaitTime").readValue().asLong(0);
    }
}
