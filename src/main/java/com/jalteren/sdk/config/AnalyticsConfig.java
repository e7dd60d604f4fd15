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

    /**
     * Number of further upload attempts for stats whose upload failed.
     */
    public int getFailedUploadRetryCount() {
        return this.getEntry("FailedUploadRetryCount").readValue().asInt(2);
    }

    /**
     * Shortest time in milliseconds between two stats collections.
     */
    public long getMinStatsCollectionIntervalMs() {
        return this.getEntry("MinStatsCollectionInterval").readValue().asLong(1000L * 60);
    }

    /**
     * Longest time in milliseconds without a stats collection.
     */
    public long getMaxStatsCollectionIntervalMs() {
        return this.getEntry("MaxStatsCollectionInterval").readValue().asLong(1000L * 60 * 15);
    }
}
