package com.jalteren.sdk.config;

/**
 * By default cameras show from zoom 14 up to 22.
 */
public class CamerasConfig extends SdkConfigSection {

    public CamerasConfig(SdkConfigPreferences preferences) {
        super(preferences, "Cameras");
    }

    /**
     * Get maximum zoom level to display cameras
     *
     * @return maximum display zoom level
     */
    public int getDisplayMaxZoomLevel() {
        return this.getEntry("DisplayMaxZoom").readValue().asInt(22);
    }

    /**
     * Get minimum zoom level to display cameras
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
        // The default is 1000 * 60 * 15 = 900000 ms, 15 minutes. The int product fits easily
        // before it widens to long.
        return this.getEntry("RefreshList").readValue().asLong(1000 * 60 * 15);
    }
}
