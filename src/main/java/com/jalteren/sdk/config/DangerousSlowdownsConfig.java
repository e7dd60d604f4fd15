package com.jalteren.sdk.config;

/**
 * By default slowdowns show from zoom 9 up to 22, a wider range than cameras or gas stations.
 */
public class DangerousSlowdownsConfig extends SdkConfigSection {

    public DangerousSlowdownsConfig(SdkConfigPreferences preferences) {
        super(preferences, "DangerousSlowdowns");
    }

    /**
     * Get maximum zoom level to display dangerous slowdowns
     *
     * @return maximum display zoom level
     */
    public int getDisplayMaxZoomLevel() {
        return this.getEntry("DisplayMaxZoom").readValue().asInt(22);
    }

    /**
     * Get minimum zoom level to display dangerous slowdowns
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
    public long getRefreshListInterval() {
        // The default refresh is 60000 ms, one minute.
        return this.getEntry("RefreshList").readValue().asLong(1000 * 60);
    }
}
