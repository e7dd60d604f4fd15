package com.jalteren.sdk.config;

public class AnalyticsConfig extends SdkConfigSection {

    public AnalyticsConfig(SdkConfigPreferences preferences) {
        super(preferences, "Analytics");
    }

    /**
     * Get metered internet upload job timeout interval in milliseconds.
     *
     * @return metered internet connection upload timeout in milliseconds
     */
    public long getMeteredSyncTimeout() {
        // The default is 1000 * 60 * 60 = 3600000 ms, one hour. The long literal keeps the product
        // in long arithmetic.
        return this.getEntry("MeteredUploadTimeout").readValue().asLong(1000L * 60 * 60);
    }

    /**
     * Get upload interval in milliseconds.
     *
     * @return upload interval in milliseconds.
     */
    public long getSyncInterval() {
        // This uses the same one-hour default as the metered timeout.
        return this.getEntry("UploadInterval").readValue().asLong(1000L * 60 * 60);
    }
}
