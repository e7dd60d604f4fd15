package com.jalteren.sdk.config;

public class MobileStatsConfig extends SdkConfigSection {

    public MobileStatsConfig(SdkConfigPreferences preferences) {
        super(preferences, "MobileStats");
    }

    /**
     * Max time difference between collections
     *
     * @return max collection interval in milliseconds
     */
    public long getMaxStatsCollectionInterval() {
        // The 30-minute default (1800000 ms) is far above the 2-second min default. Nothing here
        // checks that the max stays above the min.
        return this.getEntry("MaxCollectionInterval").readValue().asLong(30 * 60 * 1000);
    }

    /**
     * Min time difference between collections
     *
     * @return min collection interval in milliseconds
     */
    public long getMinStatsCollectionInterval() {
        // 2000 ms is 2 seconds.
        return this.getEntry("MinCollectionInterval").readValue().asLong(2 * 1000);
    }

    /**
     * Get the value of collectStats from the server.
     *
     * @return sdk control value for collectStats
     */
    public boolean isCollectionEnabled() {
        return this.getEntry("CollectionEnabled").readValue().asBoolean(true);
    }
}
