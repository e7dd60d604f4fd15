/*
 * Parses the delete reply and keeps only its status; the returned response object holds no data.
 */
package com.jalteren.lib.route.custom;

import android.util.Pair;

import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.json.GeneralResponseParser;
import com.jalteren.lib.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteCustomRouteParser extends GeneralResponseParser<DeleteCustomRouteResponse> {

    @Override
    public Pair<DeleteCustomRouteResponse, CsStatus> parse(JSONObject root, DeleteCustomRouteResponse obj) {
        // A new response is built and the passed-in obj is not used.
        DeleteCustomRouteResponse response = new DeleteCustomRouteResponse();

        try {
           // A missing "result" array is only logged, and parsing still returns the status from
           // the root.
           JSONArray dataResults = JSONUtils.getArray(root, "result");
            if (dataResults == null) {
                JalterenDebug.LogE("Fail to retrieve notification list");
            }
        } catch (Exception ex) {
            // A parsing exception is logged and swallowed, so a status is still returned.
            JalterenDebug.LogError(ex);
        }

        return new Pair<>(response, super.parseStatus(root));
    }

    @Override
    public DeleteCustomRouteResponse createInstance() {
        return new DeleteCustomRouteResponse();
    }
}
