/*
 * Provides two parameter maps for camera-image requests. getDefaultParamHash extends the base
 * defaults with this action, the CsDataStore token and empty camera-id, width and height entries.
 * getMosiParamHash starts from an empty map and holds only the token and an empty camera id under
 * the MOSI_* keys. The MOSI width and height key names are declared here, but neither map contains
 * them.
 */
package com.jalteren.lib.mapitems.cameras;

import com.jalteren.lib.authentication.JalterenAuthenticator;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsRequest;

import java.util.HashMap;

public final class CameraImageRequestParams extends CsRequest.Params
{
	public final static String ACTION = "Mobile.Camera.Image";
	
	public final static String MOSI_AUTH_TOKEN = "authToken";
	public final static String MOSI_CAMERA_ID = "cameraId";
	public final static String MOSI_IMG_DESIRED_WIDTH = "desiredWidth";
	public final static String MOSI_IMG_DESIRED_HEIGHT = "desiredHeight";

	public final static String PARAM_CAMERAID = "CameraID";

	public final static String PARAM_DESIRED_WIDTH = "DesiredWidth";

	public final static String PARAM_DESIRED_HEIGHT = "DesiredHeight";

	public static HashMap<String, String> getDefaultParamHash()
	{
		HashMap<String, String> defaultParams = CsRequest.Params.getDefaultParamHash();

		defaultParams.put("action", ACTION);
		defaultParams.put("token", CsDataStore.getInstance().getAuthToken());
		
		defaultParams.put(PARAM_CAMERAID, "");
		defaultParams.put(PARAM_DESIRED_WIDTH, "");
		defaultParams.put(PARAM_DESIRED_HEIGHT, "");

		return defaultParams;
	}
	
	public static HashMap<String, String> getMosiParamHash()
	{
		// Unlike getDefaultParamHash, this map does not include the base class defaults.
		HashMap<String, String> defaultParams = new HashMap<String,String>();

		// This token comes from JalterenAuthenticator, while getDefaultParamHash reads it from
		// CsDataStore.
		defaultParams.put(MOSI_AUTH_TOKEN, JalterenAuthenticator.getInstance().getMosiAuthToken());
		defaultParams.put(MOSI_CAMERA_ID, "");

		return defaultParams;
	}
}
