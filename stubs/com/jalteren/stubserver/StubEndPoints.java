// Stand-in wiring for the SDK's server hosts (DefaultEndpointProvider defaults, not reachable
// here): points every EndPoints getter at its path prefix on a running TrafficStubServer, for
// DefaultEndpointProvider.setOverride(new StubEndPoints(server.baseUrl())).
package com.jalteren.stubserver;

import com.jalteren.sdk.transport.EndPoints;

public final class StubEndPoints implements EndPoints {
    private final String base;

    public StubEndPoints(String baseUrl) {
        this.base = baseUrl;
    }

    @Override public String getAccountUrl() { return base + TrafficStubServer.USERLOCATION; }
    @Override public String getAuthUrl() { return base + TrafficStubServer.INGEST; }
    @Override public String getSdkConfigUrl() { return base + TrafficStubServer.SDKCONFIG; }
    @Override public String getCslUrl() { return base + TrafficStubServer.CSL; }
    @Override public String getGatewayUrl() { return base + TrafficStubServer.CSL; }
    @Override public String getFallbackUrl() { return base + TrafficStubServer.CSL; }
    @Override public String getGatewayAltUrl() { return base + TrafficStubServer.CSL; }
    @Override public String getGatewayLegacyUrl() { return base + TrafficStubServer.CSL; }
    @Override public String getNaUrl() { return base + TrafficStubServer.NA; }
    @Override public String getMosiUrl() { return base + TrafficStubServer.MOSI; }
    @Override public String getParkingUrl() { return base + TrafficStubServer.PARKING; }
    @Override public String getTileUrl() { return base + TrafficStubServer.TILES; }
    @Override public String getTripsApiUrl() { return base + TrafficStubServer.TRIPS; }
    @Override public String getTripsUrl() { return base + TrafficStubServer.TRIPS; }
    @Override public String getUpsUrl() { return base + TrafficStubServer.UPS; }
    @Override public String getXfcdUrl() { return base + TrafficStubServer.XFCD; }
    @Override public String getHistoryUrl() { return base + TrafficStubServer.PARKING; }
    @Override public String getNaGatewayUrl() { return base + TrafficStubServer.NA; }
    @Override public String getUasUrl() { return base + TrafficStubServer.UAS; }
    @Override public String getGatewayBetaUrl() { return base + TrafficStubServer.CSL; }
    @Override public String getSecondaryUrl() { return base + TrafficStubServer.DSD; }
    @Override public String getMosiBaseUrl() { return base + TrafficStubServer.MOSI; }
}
