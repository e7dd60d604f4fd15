/*
 * Supplies a fixed set of beta server addresses through one shared instance, which
 * ServerEndPointManager.activateBeta passes to DefaultEndpointProvider.setOverride.
 * JalterenRequest.getUrl compares a request's base url against getXfcdUrl and getHistoryUrl from
 * the default provider to choose the token query parameter name. Several getters return null, and
 * many return the same string as another getter.
 */
package com.jalteren.sdk.transport;

public class BetaEndPoints implements EndPoints {

    /**
     * The field is public, so callers may read it directly instead of calling getInstance; both
     * give the same object.
     */
    public static final EndPoints instance = new BetaEndPoints();

    public static EndPoints getInstance() {
        return instance;
    }

    @Override
    public String getAccountUrl() {
        // A request built with this null as its endpoint fails in JalterenRequest.Builder.build,
        // which throws JalterenException 1003.
        return null;
    }

    @Override
    public String getAuthUrl() {
        return null;
    }

    @Override
    public String getCslUrl() {
        // The CSL getter and the gateway, alt, legacy and beta gateway getters all return this
        // same string, so changing the address means changing each of them.
        return "https://csl-api.beta.example/MobileGateway/mobile.ashx";
    }

    @Override
    public String getGatewayUrl() {
        return "https://csl-api.beta.example/MobileGateway/mobile.ashx";
    }

    @Override
    public String getSdkConfigUrl() {
        return "https://appsvc-sdkconfig.example";
    }

    @Override
    public String getFallbackUrl() {
        return null;
    }

    @Override
    public String getGatewayAltUrl() {
        return "https://csl-api.beta.example/MobileGateway/mobile.ashx";
    }

    @Override
    public String getHistoryUrl() {
        // Because this is null, JalterenRequest never picks the history token parameter name under
        // beta.
        return null;
    }

    @Override
    public String getNaUrl() {
        // getNaGatewayUrl returns the same string.
        return "https://na-api.beta.example/MobileGateway/Mobile.ashx";
    }

    @Override
    public String getMosiBaseUrl() {
        return "https://mosi-api.beta.example";
    }

    @Override
    public String getGatewayLegacyUrl() {
        return "https://csl-api.beta.example/MobileGateway/mobile.ashx";
    }

    @Override
    public String getMosiUrl() {
        return "https://mosi-api.beta.example";
    }

    @Override
    public String getParkingUrl() {
        return "https://api.beta.parking.example";
    }

    @Override
    public String getTileUrl() {
        // There is no trailing slash here, so getUrl inserts one: path "x" gives ".../v1/tiles/x".
        return "https://tile-api.beta.example/v1/tiles";
    }

    @Override
    public String getTripsApiUrl() {
        return "https://trips-api.beta.example";
    }

    @Override
    public String getTripsUrl() {
        return "https://trips-api.beta.example";
    }

    @Override
    public String getUpsUrl() {
        return "https://ups-api.beta.example";
    }

    @Override
    public String getXfcdUrl() {
        // JalterenRequest.getUrl compares base urls to this value with equals, so xfcd requests must
        // use exactly this string as their endpoint to get the "token" parameter name.
        return "https://xfcd-xfer-beta.example:8080/xfcd";
    }

    @Override
    public String getNaGatewayUrl() {
        return "https://na-api.beta.example/MobileGateway/Mobile.ashx";
    }

    @Override
    public String getUasUrl() {
        // Because of the trailing slash, getUrl appends the path without another "/", so path
        // "users" gives ".../v1/users".
        return "https://uas-api.beta.example/v1/";
    }

    @Override
    public String getGatewayBetaUrl() {
        return "https://csl-api.beta.example/MobileGateway/mobile.ashx";
    }

    @Override
    public String getSecondaryUrl() {
        return null;
    }
}
