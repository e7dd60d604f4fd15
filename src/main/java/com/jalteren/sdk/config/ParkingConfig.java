package com.jalteren.sdk.config;

/**
 * Default zooms: facilities 14–22, clusters up to 16, on-street markers and segments 17–22.
 */
public class ParkingConfig extends SdkConfigSection {

    public ParkingConfig(SdkConfigPreferences preferences) {
        super(preferences, "Parking");
    }

    /**
     * Get maximum zoom level to display parking facilities.
     *
     * @return maximum display zoom level
     */
    public int getDisplayMaxZoomLevel() {
        return this.getEntry("DisplayMaxZoom").readValue().asInt(22);
    }

    /**
     * Get minimum zoom level to display parking facilities.
     *
     * @return minimum display zoom level
     */
    public int getDisplayMinZoomLevel() {
        return this.getEntry("DisplayMinZoom").readValue().asInt(14);
    }

    /**
     * Get maximum zoom level for parking cluster markers.
     *
     * @return maximum zoom level for parking marker clusters
     */
    public int getMaxClusterZoomLevel() {
        // By default clusters stop at zoom 16, one level below where on-street markers and
        // segments start at 17.
        return this.getEntry("MaxClusterZoomLevel").readValue().asInt(16);
    }

    /**
     * Get maximum zoom level for on-street facility markers
     *
     * @return maximum zoom level of on-street markers
     */
    public int getOnStreetMarkerMaxZoomLevel() {
        return this.getEntry("OnStreetMarkerMaxZoom").readValue().asInt(22);
    }

    /**
     * Get minimum zoom level for on-street facility markers
     *
     * @return minimum zoom level of on-street markers
     */
    public int getOnStreetMarkerMinZoomLevel() {
        return this.getEntry("OnStreetMarkerMinZoom").readValue().asInt(17);
    }

    /**
     * Get maximum zoom level for on-street segments.
     *
     * @return maximum zoom level of on-street segments
     */
    public int getOnStreetSegmentMaxZoomLevel() {
        return this.getEntry("OnStreetSegmentMaxZoom").readValue().asInt(22);
    }

    /**
     * Get minimum zoom level for on-street segments.
     *
     * @return minimum zoom level of on-street segments
     */
    public int getOnStreetSegmentMinZoomLevel() {
        return this.getEntry("OnStreetSegmentMinZoom").readValue().asInt(17);
    }

    /**
     * Get the data refresh interval in milliseconds.
     *
     * @return data refresh interval in milliseconds.
     */
    public long getRefreshDataInterval() {
        // 600000 ms is 10 minutes.
        return this.getEntry("RefreshData").readValue().asLong(1000 * 60 * 10);
    }

    /**
     * Get the list refresh interval in milliseconds.
     *
     * @return list refresh interval in milliseconds.
     */
    public long getRefreshListInterval() {
        // 900000 ms is 15 minutes, so the list refreshes less often than the data.
        return this.getEntry("RefreshList").readValue().asLong(1000 * 60 * 15);
    }
}
