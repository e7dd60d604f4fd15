/*
 * Supplies the base URL for each SDK service. Each getter returns the matching URL from a
 * process-wide override when one is set and gives a non-null value, and otherwise falls back to a
 * fixed default. DEFAULT is the shared instance, and setOverride changes the answers of every
 * instance at once, because the override field is static. Each getter checks the override per URL,
 * so an override may supply only some URLs and leave the rest at their defaults.
 */
package com.jalteren.sdk.transport;

public final class DefaultEndpointProvider implements EndPoints
{

	/**
	 * Shared instance that callers such as DefaultRequestBuilder read directly; it keeps no state
	 * of its own, so its answers depend only on the static override.
	 */
	public static final EndPoints DEFAULT = new DefaultEndpointProvider();
	/**
	 * Static, so setting it through any path changes every getter of every instance; null means
	 * all defaults.
	 */
	public static EndPoints override;

	public static EndPoints getDefault()
	{
		return DEFAULT;
	}

	/**
	 * Passing null removes the override, so every getter falls back to its built-in default again.
	 */
	public static void setOverride(EndPoints override)
	{
		DefaultEndpointProvider.override = override;
	}


	@Override
	public String getSdkConfigUrl() {
		// The override is asked twice, once for the null test and once for the value, so it should
		// return the same answer on both calls. Example: an override whose getSdkConfigUrl returns
		// null still yields the default below.
		return (override != null) && (override.getSdkConfigUrl() != null)
				? override.getSdkConfigUrl()
				: "https://sdkconfig.service.example/v1";
	}


	@Override
	public String getMosiUrl() {
		return (override != null) && (override.getMosiUrl() != null)
				? override.getMosiUrl()
				: "https://mosi.service.example/v2";
	}

	@Override
	public String getCslUrl() {
		// getGatewayUrl, getFallbackUrl, getGatewayAltUrl, getGatewayLegacyUrl and
		// getGatewayBetaUrl fall back to this same default, but each can be overridden on its own.
		return (override != null) && (override.getCslUrl() != null)
				? override.getCslUrl()
				: "https://csl.service.example/MobileGateway/Mobile.ashx";
	}

	@Override
	public String getAuthUrl()
	{
		return (override != null) && (override.getAuthUrl() != null)
				? override.getAuthUrl()
				: "https://ingest.service.example/v1";
	}

	@Override
	public String getAccountUrl()
	{
		return (override != null) && (override.getAccountUrl() != null)
				? override.getAccountUrl()
				: "https://userlocation.service.example/v1";
	}

	@Override
	public String getTripsUrl() {
		return (override != null) && (override.getTripsUrl() != null)
				? override.getTripsUrl()
				: "https://trips.service.example/v1";
	}

	@Override
	public String getTripsApiUrl() {
		// Shares its default with getTripsUrl, but the two are overridden separately.
		return (override != null) && (override.getTripsApiUrl() != null)
				? override.getTripsApiUrl()
				: "https://trips.service.example/v1";
	}

	@Override
	public String getParkingUrl() {
		return (override != null) && (override.getParkingUrl() != null)
				? override.getParkingUrl()
				: "https://parking.service.example";
	}

	@Override
	public String getGatewayUrl() {
		return (override != null) && (override.getGatewayUrl() != null)
				? override.getGatewayUrl()
				: "https://csl.service.example/MobileGateway/Mobile.ashx";
	}

	@Override
	public String getFallbackUrl()
	{
		return (override != null) && (override.getFallbackUrl() != null)
				? override.getFallbackUrl()
				: "https://csl.service.example/MobileGateway/Mobile.ashx";
	}

	@Override
	public String getGatewayAltUrl() {
		return (override != null) && (override.getGatewayAltUrl() != null)
				? override.getGatewayAltUrl()
				: "https://csl.service.example/MobileGateway/Mobile.ashx";
	}

	@Override
	public String getGatewayLegacyUrl() {
		return (override != null) && (override.getGatewayLegacyUrl() != null)
				? override.getGatewayLegacyUrl()
				: "https://csl.service.example/MobileGateway/Mobile.ashx";
	}

	@Override
	public String getNaUrl() {
		return (override != null) && (override.getNaUrl() != null)
				? override.getNaUrl()
				: "https://na.mobile.service.example/MobileGateway/Mobile.ashx";
	}

	@Override
	public String getMosiBaseUrl() {
		return (override != null) && (override.getMosiBaseUrl() != null)
				? override.getMosiBaseUrl()
				: "https://mosi.service.example/v2";
	}

	@Override
	public String getHistoryUrl()
	{
		// Shares its default with getParkingUrl; an override can split them.
		return (override != null) && (override.getHistoryUrl() != null)
				? override.getHistoryUrl()
				: "https://parking.service.example";
	}

	@Override
	public String getTileUrl() {
		return (override != null) && (override.getTileUrl() != null)
				? override.getTileUrl()
				: "https://tiles.service.example/v1/tiles";
	}

	@Override
	public String getUpsUrl() {
		return (override != null) && (override.getUpsUrl() != null)
				? override.getUpsUrl()
				: "https://ups.service.example/v1";
	}

	@Override
	public String getXfcdUrl() {
		return (override != null) && (override.getXfcdUrl() != null)
				? override.getXfcdUrl()
				: "https://xfcd.service.example/xfcd";
	}

	@Override
	public String getNaGatewayUrl() {
		// Same default as getNaUrl, overridden separately.
		return (override != null) && (override.getNaGatewayUrl() != null)
				? override.getNaGatewayUrl()
				: "https://na.mobile.service.example/MobileGateway/Mobile.ashx";
	}

	@Override
	public String getUasUrl() {
		return (override != null) && (override.getUasUrl() != null)
				? override.getUasUrl()
				: "https://uas.service.example/v1";
	}

	@Override
	public String getGatewayBetaUrl() {
		return (override != null) && (override.getGatewayBetaUrl() != null)
				? override.getGatewayBetaUrl()
				: "https://csl.service.example/MobileGateway/Mobile.ashx";
	}

	@Override
	public String getSecondaryUrl() {
		return (override != null) && (override.getSecondaryUrl() != null)
				? override.getSecondaryUrl()
				: "https://dsd.service.example/v1/DangerousSlowdowns";
	}
}
