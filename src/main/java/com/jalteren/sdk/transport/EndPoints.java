package com.jalteren.sdk.transport;

/**
 * Abstraction layer for the server end points.
 */
public interface EndPoints {

    /**
     * Gets the account api URL for the application.
     *
     * @return The account api URL for the application.
     */
    String getAccountUrl();

    /**
     * Gets the authentication api URL for the application.
     *
     * @return The authentication api URL for the application.
     */
    String getAuthUrl();

    /**
     * Gets the configuration synchronization url.
     *
     * @return The configuration synchronization url.
     */
    String getSdkConfigUrl();

    /**
     * Gets the CSL endpoint URL for the application.
     *
     * @return The CSL endpoint URL for the application.
     */
    String getCslUrl();

    /**
     * Gets the endpoint for the personal gateway.
     *
     * @return Returns the endpoint for the personal gateway.
     */
    String getGatewayUrl();

    /**
     * Gets the fallback endpoint.
     *
     * @return Returns the fallback endpoint for the personal gateway.
     */
    String getFallbackUrl();

    /**
     * Gets the alternate endpoint for the personal gateway.
     *
     * @return Returns the alternate endpoint for the personal gateway.
     */
    String getGatewayAltUrl();

    /**
     * Gets the url for the legacy gateway API.
     *
     * @return  The legacy url.
     */
    String getGatewayLegacyUrl();

    /**
     * Gets the North America gateway service.
     *
     * @return Returns the endpoint for the North America gateway service.
     */
    String getNaUrl();

    /**
     * Gets the URL for the mosi endpoint for the application.
     *
     * @return The url for the mosi endpoint.
     */
    String getMosiUrl();

    /**
     * Gets the URL for the parking api.
     *
     * @return The parking api endpoint as a string.
     */
    String getParkingUrl();

    /**
     * Get the url for the tile api
     *
     * @return The tile api endpoint.
     */
    String getTileUrl();

    /**
     * Get the url for the trips api
     *
     * @return The trips api endpoint.
     */
    String getTripsApiUrl();

    /**
     * Gets the url for the trips api.
     *
     * @return The trips api url.
     */
    String getTripsUrl();

    /**
     * Gets the url for the update prompt server.
     *
     * @return The update prompt server.
     */
    String getUpsUrl();

    /**
     * Gets the url for the XFCD.
     *
     * @return The XFCD url.
     */
    String getXfcdUrl();

    /**
     * Gets the history URL for the application.
     *
     * @return The history URL for the application.
     */
    String getHistoryUrl();

    /**
     * Gets the North America gateway url for the application.
     *
     * @return The North America gateway url for the application.
     */
    String getNaGatewayUrl();

    /**
     * Gets the User Account Service for the application.
     *
     * @return The User Account Service for the application.
     */
    String getUasUrl();

    /**
     * Gets the beta gateway for the application.
     *
     * @return The beta gateway for the application.
     */
    String getGatewayBetaUrl();

    /**
     * Gets the secondary url for the application.
     *
     * @return The secondary url for the application.
     */
    String getSecondaryUrl();

    /**
     * Gets the base url that is used by the mosi api.
     *
     * @return The mosi api base url.
     */
    String getMosiBaseUrl();
}
