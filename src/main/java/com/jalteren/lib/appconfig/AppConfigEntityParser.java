/*
 * Turns a server JSON response into an AppConfig paired with a status. The entity is read from the
 * root's "result" object, while the status is parsed from the root itself, so a status is returned
 * even when the entity cannot be read.
 */
package com.jalteren.lib.appconfig;

import android.util.Pair;

import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.json.GeneralResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigEntityParser extends GeneralResponseParser<AppConfig> {

    @Override
    public Pair<AppConfig, CsStatus> parse(JSONObject root, AppConfig obj) {

        AppConfig retVal = null;

        try {
            final JSONObject jsonEntity = root.getJSONObject("result");
            retVal = parsePhoneJsonObj(jsonEntity);
        }
        catch (JSONException e) {
            // If "result" is missing or malformed, the config half of the pair stays null but the
            // status is still parsed and returned.
            JalterenDebug.LogError(e);
        }

        return new Pair<AppConfig, CsStatus>(retVal, parseStatus(root));
    }

    private AppConfig parsePhoneJsonObj(JSONObject AppConfigPhoneJsonObj) throws JSONException {

        AppConfig result = new AppConfig();

        return result;
    }

    @Override
    public AppConfig createInstance() {
        return new AppConfig();
    }

}
