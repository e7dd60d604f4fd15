/*
 * Forwards analytics events to Apsalar, one call per event with no queue. A structured event
 * becomes a JSON object holding the event's category, the AdX referral when present, and any extra
 * pairs. Request errors are folded into such an event under APP_REQUEST_ERROR, while session start
 * and stop, success reports and dispatch do nothing.
 */
package com.jalteren.lib.util.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.AdX.tag.AdXConnect;
import com.apsalar.sdk.Apsalar;
import com.jalteren.lib.JalterenApplication;
import com.jalteren.lib.debug.JalterenDebug;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApsalarTracker implements IAnalyticsTracker {

	@Override
	public void startSession(Context context) {
	}
	
	@Override
	public void stopSession(Context context) {
		// do nothing - the session is ended for the whole application
		// in AnalyticsAssistant.endSession()
	}

	@Override
	public void reportEvent(AnalyticsEvent eventObj) {
		// null stands for no extra pairs.
		reportEvent(eventObj, null);
	}

	@Override
	public void reportEvent(String event) {
		Apsalar.event(event);
	}

	@Override
	public void reportEvent(AnalyticsEvent eventObj, HashMap<String, String> keyValues) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("category", eventObj.getCategory());
			final Context context = JalterenApplication.getAppContext();
			// The referral is read through the application context, not through any activity
			// context.
			final String adXReferrer = AdXConnect.getAdXReferral(context, 0);
			if (!TextUtils.isEmpty(adXReferrer)) {
				jsonObject.put("adxreferral", adXReferrer);
			}
			
			if (keyValues != null) {
				// Extra pairs are added after category and adxreferral, so an extra key named
				// "category" replaces the event's category.
				for (String key : keyValues.keySet()) {
					jsonObject.put(key, keyValues.get(key));
				}
			}
		} catch(JSONException ex) {
			// After a JSON error, the partly built object is still sent below.
			JalterenDebug.LogError(ex);
		}
		Apsalar.event(eventObj.toString(), jsonObject);
	}

	@Override
	public void reportRequestErrorEvent(int responseCode, String action, String errorCode, HashMap<String, String> keyValues) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (keyValues != null) {
			// Caller pairs are copied first, so Action, ErrorCode and ResponseCode replace caller
			// keys of the same name. For example, responseCode 404 is stored as "404".
			params.putAll(keyValues);
		}
		params.put("Action", action);
		params.put("ErrorCode", errorCode);
		params.put("ResponseCode", String.valueOf(responseCode));
		reportEvent(AnalyticsEvent.APP_REQUEST_ERROR, params);
	}

	@Override
	public void reportRequestSuccessEvent(int responseCode, String action) {
		// Apsalar does not support this
	}

	@Override
	public void reportEventWithinSession(Context context, AnalyticsEvent eventObj, HashMap<String, String> extras) {
		// An empty map is handled the same as null.
		if (extras != null && extras.size() > 0)
			reportEvent(eventObj, extras);
		else
			reportEvent(eventObj);
	}

    /**
     * this tracker doesn't use this method (events are sent one by one)
     */
    @Override
    public void dispatch() {

    }

}
