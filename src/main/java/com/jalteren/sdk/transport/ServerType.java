package com.jalteren.sdk.transport;

/**
 * Names the service endpoint a request targets. Adding or reordering constants changes ordinal()
 * values and the order of values().
 */
public enum ServerType {
    /**
     * Use client base url.
     */
    BASE_URL,
    /**
     * Use Register Url.
     */
    REGISTER,
    /**
     * Use authentication Url.
     */
    AUTHENTICATE,
    /**
     * Use mobile url.
     */
    MOBILE,
    /**
     * Use TTS Url.
     */
    TTS,
    /**
     * Use analytics url.
     */
    ANALYTICS,
    /**
     * Use cameras url.
     */
    CAMERAS,
    /**
     * Use composite tiles url.
     */
    COMPOSITE_TILES,
    /**
     * Use dust url.
     */
    DUST,
    /**
     * Use fuel url.
     */
    FUEL,
    /**
     * Use incidents url.
     */
    INCIDENTS,
    /**
     * Use parking url.
     */
    PARKING,
    /**
     * Use settings url.
     */
    SETTINGS,
    /**
     * Use traffic state url.
     */
    TRAFFIC_STATE,
    /**
     * Use travel data url.
     */
    TRAVEL_DATA,
    /**
     * Use routing url.
     */
    ROUTING,
    /**
     * Use Trip Library Url.
     */
    TRIP_LIBRARY,
    /**
     * Get Service Uri's
     */
    SERVICES,
    /**
     * Trips url
     */
    TRIPS;

}
