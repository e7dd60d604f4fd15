package com.jalteren.sdk.config;

/**
 * By default gas stations show from zoom 14 up to 22, the same range as cameras.
 */
public class GasStationsConfig extends SdkConfigSection {

    public GasStationsConfig(SdkConfigPreferences preferences) {
        super(preferences, "GasStations");
    }

    /**
     * Get maximum zoom level to display gas stations
     *
     * @return maximum display zoom level
     */
    public int getDisplayMaxZoomLevel() {
        return this.getEntry("DisplayMaxZoom").readValue().asInt(22);
    }

    /**
     * Get minimum zoom level to display gas stations
     *
     * @return minimum display zoom level
     */
    public int getDisplayMinZoomLevel() {
        return this.getEntry("DisplayMinZoom").readValue().asInt(14);
    }

    /**
     * Get the list refresh interval in milliseconds.
     *
     * @return list refresh interval in milliseconds.
     */
    public long getRefreshListInterval() {
        // The default is 900000 ms, 15 minutes.
        return this.getEntry("RefreshList").readValue().asLong(1000 * 60 * 15);
    }
}
