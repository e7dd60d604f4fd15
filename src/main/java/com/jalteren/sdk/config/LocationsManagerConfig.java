package com.jalteren.sdk.config;

/**
 * By default location points show from zoom 9 up to 22.
 */
public class LocationsManagerConfig extends SdkConfigSection {

    public LocationsManagerConfig(SdkConfigPreferences preferences) {
        super(preferences, "LocationsManager");
    }

    /**
     * Get maximum zoom level to display location points
     *
     * @return maximum display zoom level
     */
    public int getDisplayMaxZoomLevel() {
        return this.getEntry("DisplayMaxZoom").readValue().asInt(22);
    }

    /**
     * Get minimum zoom level to display locations points
     *
     * @return minimum display zoom level
     */
    public int getDisplayMinZoomLevel() {
        return this.getEntry("DisplayMinZoom").readValue().asInt(9);
    }

    /**
     * Get the list refresh interval in milliseconds.
     *
     * @return list refresh interval in milliseconds.
     */
    public long getRefreshInterval() {
        // The default is 900000 ms, 15 minutes. Unlike the other map sections, it is read from
        // "RefreshInterval" rather than "RefreshList".
        return this.getEntry("RefreshInterval").readValue().asLong(1000 * 60 * 15);
    }
}
