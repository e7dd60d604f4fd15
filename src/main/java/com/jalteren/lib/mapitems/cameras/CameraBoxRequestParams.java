/*
 * Builds the default parameter map for a camera-box request: the base defaults plus this action
 * name, the current auth token from CsDataStore, empty entries for both corners and a fixed
 * output-field list.
 */
package com.jalteren.lib.mapitems.cameras;

import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsRequest;

import java.util.HashMap;

public final class CameraBoxRequestParams extends CsRequest.Params {
	public final static String ACTION = "Mobile.Camera.Box";

	public final static String PARAM_CORNER1 = "Corner1";
	public final static String PARAM_CORNER2 = "Corner2";
	public final static String PARAM_OUTPUT_FIELDS = "OutputFields";

	public static HashMap<String, String> getDefaultParamHash() {
		HashMap<String, String> defaultParams = CsRequest.Params
				.getDefaultParamHash();

		defaultParams.put("action", ACTION);
		defaultParams.put("token", CsDataStore.getInstance()
				.getAuthToken());

		// The corners default to empty strings under the same keys CameraBoxOperation sets on its
		// CsRequest.
		defaultParams.put(PARAM_CORNER1, "");
		defaultParams.put(PARAM_CORNER2, "");
		defaultParams.put(PARAM_OUTPUT_FIELDS, "P,N,S");
		return defaultParams;
	}
}
