/*
 * Parses a server response whose "result" array holds custom routes, and pairs the list with the
 * response status from the base parser. Any exception while reading the array is logged and leaves
 * the list null, but the status is still parsed and returned.
 */
package com.jalteren.lib.route.custom;

import android.util.Pair;

import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.json.GeneralResponseParser;
import com.jalteren.lib.util.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomRouteCollectionParser extends GeneralResponseParser<ArrayList<CustomRoute>>{

	@Override
	public Pair<ArrayList<CustomRoute>, CsStatus> parse(JSONObject root, ArrayList<CustomRoute> obj) {
		ArrayList<CustomRoute> customRoutes = new ArrayList<CustomRoute>();
		try {			
			final JSONArray dataResults = JSONUtils.getArray(root, "result");
			// If "result" is missing, the exception this loop raises is caught below, so the list
			// returned is null rather than empty.
			for(int i=0;i<dataResults.length();i++) {
				final CustomRoute cr = CustomRouteParser.parseResultObject(dataResults.getJSONObject(i));
				customRoutes.add(cr);
			}
		}
		catch(Exception ex)
		{
			JalterenDebug.LogError(ex);
			customRoutes = null;
		}

		return new Pair<ArrayList<CustomRoute>, CsStatus>(customRoutes, parseStatus(root));
	}

	@Override
	public ArrayList<CustomRoute> createInstance() {
		return new ArrayList<CustomRoute>();
	}
}
