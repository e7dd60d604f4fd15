/*
 * Turns a JSON response into a Vector of pre-trip notifications. Each element of its "result"
 * array goes through PreTripNotificationParser, and the list is paired with the status that
 * parseStatus reads from the same JSON.
 */
package com.jalteren.lib.push.pretrip.notification;

import android.util.Pair;

import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.json.GeneralResponseParser;
import com.jalteren.lib.util.JSONUtils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreTripNotificationCollectionParser extends GeneralResponseParser<Vector<PreTripNotification>> {

    @Override
    public Vector<PreTripNotification> createInstance() {
        return new Vector<PreTripNotification>();
    }

    @Override
    public Pair<Vector<PreTripNotification>, CsStatus> parse(JSONObject json, Vector<PreTripNotification> result) {
        Vector<PreTripNotification> alertsList = new Vector<PreTripNotification>();
        try
        {
            JSONArray json_resultList = JSONUtils.getArray(json, "result");

            if (json_resultList == null) {
                JalterenDebug.LogE("Fail to retrieve notification list");
            }

            // Elements are parsed and added in array order, so the Vector keeps the JSON order.
            for (int i = 0; i < json_resultList.length(); i++) {
                JSONObject jsAlert = json_resultList.getJSONObject(i);
                PreTripNotification alert = PreTripNotificationParser.parseResultObject(jsAlert);

                alertsList.add(alert);
            }
        } catch (Exception ex) {
            JalterenDebug.LogError(ex);
            // Any exception while reading or parsing drops the partial list, so the pair then
            // carries null while the status is still parsed.
            alertsList = null;
        }

        return new Pair<Vector<PreTripNotification>, CsStatus>(alertsList, parseStatus(json));
    }
}
