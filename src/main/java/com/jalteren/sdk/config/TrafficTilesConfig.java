package com.jalteren.sdk.config;

/**
 * By default traffic tiles show from zoom 5 up to 19.
 */
public class TrafficTilesConfig extends SdkConfigSection {

    public TrafficTilesConfig(SdkConfigPreferences preferences) {
        super(preferences, "TrafficTiles");
    }

    /**
     * Get maximum zoom level to display traffic tiles.
     *
     * @return maximum display zoom level
     */
    public int getDisplayMaxZoomLevel() {
        return this.getEntry("DisplayMaxZoom").readValue().asInt(19);
    }

    /**
     * Get minimum zoom level to display traffic tiles.
     *
     * @return minimum display zoom level.
     */
    public int getDisplayMinZoomLevel() {
        return this.getEntry("DisplayMinZoom").readValue().asInt(5);
    }

    /**
     * Get tile refresh interval in milliseconds.
     *
     * @return refresh interval in milliseconds.
     */
    public long getRefreshInterval() {
        // 90000 ms is 90 seconds.
        return this.getEntry("RefreshInterval").readValue().asLong(1000 * 90);
    }
}
