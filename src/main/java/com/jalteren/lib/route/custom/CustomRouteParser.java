/*
 * Turns a JSON response into a CustomRoute paired with its status. The "result" object is handed
 * to CustomRoute.parseResultObject; a missing result or any exception while parsing it yields a
 * null route, while the status is still parsed from the full response.
 */
package com.jalteren.lib.route.custom;

import android.util.Pair;

import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.json.GeneralResponseParser;

import org.json.JSONObject;

public class CustomRouteParser extends GeneralResponseParser<CustomRoute> {

	public CustomRouteParser() {
		super();
	}

	@Override
	public Pair<CustomRoute, CsStatus> parse(JSONObject jsonResponse, CustomRoute responseObj) {
		CustomRoute result = null;

		try {
			JSONObject resultInfo = jsonResponse.optJSONObject("result");
			if (resultInfo != null) {
				result = parseResultObject(resultInfo);
			}
		} catch (Exception e) {
			JalterenDebug.LogError(e);
		}

		return new Pair<CustomRoute, CsStatus>(result, parseStatus(jsonResponse));
	}

	@Override
	public CustomRoute createInstance() {
		return new CustomRoute();
	}

	public final static CustomRoute parseResultObject(JSONObject resultInfo) {
		return CustomRoute.parseResultObject(resultInfo);
	}
}
