package com.jalteren.lib.util.analytics;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;

/**
 * Writes event names to the Crashlytics log only. Sessions, request outcomes and within-session
 * events are ignored.
 */
public class CrashlyticsTracker implements IAnalyticsTracker {

	public void startSession(Context context) {
	}

	public void stopSession(Context context) {		
	}

	public void reportEvent(AnalyticsEvent eventObj) {
		reportEvent(eventObj, null);
	}

	public void reportEvent(String event) {
		Crashlytics.log(event.toString());
	}

	/**
	 * Only the event name is logged, and keyValues are dropped.
	 */
	public void reportEvent(AnalyticsEvent eventObj,
			HashMap<String, String> keyValues) {
		Crashlytics.log(eventObj.toString());
	}

	@Override
	public void reportRequestErrorEvent(int responseCode, String action, String errorCode, HashMap<String, String> keyValues) {
		// Crashlytics does not support this
	}

	@Override
	public void reportRequestSuccessEvent(int responseCode, String action) {
		// Crashlytics does not support this
	}
	
	@Override
	public void reportEventWithinSession(Context context, AnalyticsEvent eventObj, HashMap<String, String> extras) {
		// Crashlytics does not support this
	}

    /**
     * this tracker does not use this method
     */
    @Override
    public void dispatch() {

    }

}
