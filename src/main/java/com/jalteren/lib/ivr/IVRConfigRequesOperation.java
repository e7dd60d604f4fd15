/*
 * Network operation that asks the GetIVRSettings endpoint for the IVR settings at a location,
 * parses the reply into an IvrPhone with IVREntityParser, and returns it inside a CsEvent.
 */
package com.jalteren.lib.ivr;

import android.net.Uri;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.connectedservices.ServerInfo;
import com.jalteren.lib.json.JSONMOSIOperation;

import java.util.HashMap;
import java.util.Set;

class IVRConfigRequesOperation extends JSONMOSIOperation<IvrPhone> {
	public static final String API_NAME = "GetIVRSettings";

	public IVRConfigRequesOperation() {
		super(new IvrPhone(), new IVREntityParser());
	}

	/**
	 * Builds a request for getting the IVR settings for a location
	 * 
	 * @param geoPoint
	 * @return
	 */
	public static Uri buildRequest(GeoPoint geoPoint) {
		Uri.Builder uriBuilder = new Uri.Builder();
		// The path is the current server's Azure URL with the API name appended as the last
		// segment.
		uriBuilder.encodedPath(ServerInfo.getCurrentServerInfo().getAzureInfo().getAzureUrl());
		uriBuilder.appendPath(API_NAME);

		HashMap<String, String> params = CsRequest.IVRConfig.getDefaultParamHash();
		// GeoPoint holds microdegrees, so dividing by 1e6 gives degrees; for example 52370216
		// becomes 52.370216.
		params.put("latitude", String.valueOf(geoPoint.getLatitudeE6() / 1e6));
		params.put("longitude", String.valueOf(geoPoint.getLongitudeE6() / 1e6));
		params.put("hardwareId", CsRequest.getInstallationIdHash());

		Set<String> keys = params.keySet();
		for (String key : keys) {
			String value = params.get(key);
			// Null or empty values are left out of the query instead of being sent blank, and the
			// HashMap's iteration order sets the parameter order.
			if (value != null && value.length() > 0)
			{
				uriBuilder.appendQueryParameter(key, String.valueOf(value));
			}

		}

		return uriBuilder.build();
	}

	@Override
	protected Object onComplete(IvrPhone ivrPhone, CsEvent csEvent) {

		// IVROperationHandler reads the phone from obj, and this returned event becomes the
		// message object.
		csEvent.obj = ivrPhone;
		return csEvent;
	}
}
