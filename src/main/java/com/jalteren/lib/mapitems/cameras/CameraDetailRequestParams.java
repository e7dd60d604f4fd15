/*
 * Builds the default parameter map for a camera-detail request: the base defaults plus this
 * action, the CsDataStore auth token and an empty CameraID entry under the key that
 * CameraDetailOperation sets.
 */
package com.jalteren.lib.mapitems.cameras;

import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsRequest;

import java.util.HashMap;

public final class CameraDetailRequestParams extends CsRequest.Params
{
	public final static String ACTION = "Mobile.Camera.Data";

	public final static String PARAM_CAMERAID = "CameraID";

	public static HashMap<String, String> getDefaultParamHash()
	{
		HashMap<String, String> defaultParams = CsRequest.Params.getDefaultParamHash();

		defaultParams.put("action", ACTION);
		defaultParams.put("token", CsDataStore.getInstance().getAuthToken());
		defaultParams.put(PARAM_CAMERAID, "");

		return defaultParams;
	}
}
