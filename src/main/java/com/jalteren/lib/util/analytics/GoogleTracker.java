/*
 * Sends analytics events to Google Analytics through EasyTracker. Sessions map to EasyTracker
 * activity start and stop. Each event uses its category as the category and its toString as the
 * action, with an empty label and value 0, and extra pairs are merged into the built event map
 * before sending. Request reports are ignored, and dispatch pushes queued hits through
 * GAServiceManager.
 */
package com.jalteren.lib.util.analytics;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;

import java.util.HashMap;
import java.util.Map;

public class GoogleTracker implements IAnalyticsTracker {

    //for request errors
    public final String REQUEST_ERROR_FORMAT = "Request %s %d %s";
    public final String REQUEST_ERROR_CATEGORY = "app";
    public final String REQUEST_SUCCESS_FORMAT = "Request %s %d";
    public final String REQUEST_SUCCESS_CATEGORY = "app";

    @Override
    public void startSession(Context context) {
        // activityStart needs an Activity, so any other context only sets the tracker's context.
        if (context instanceof Activity) {
            EasyTracker.getInstance().activityStart((Activity) context);
        } else {
            EasyTracker.getInstance().setContext(context);
        }
    }

    @Override
    public void stopSession(Context context) {
        // The cast is unchecked, so this must be called with an Activity or it throws
        // ClassCastException.
        EasyTracker.getInstance().activityStop((Activity) context);
    }

    @Override
    public void reportEvent(AnalyticsEvent eventObj) {
        EasyTracker.getTracker().sendEvent(eventObj.getCategory(),
                eventObj.toString(), "", 0L);
    }

    @Override
    public void reportEvent(String event) {
        // A plain string serves as both category and action.
        EasyTracker.getTracker().sendEvent(event,
                event, "", 0L);
    }

    @Override
    public void reportEvent(AnalyticsEvent eventObj, HashMap<String, String> keyValuePairs) {
        Map<String, String> googleMap = EasyTracker.getTracker().constructEvent(eventObj.getCategory(),
                eventObj.toString(), "", 0L);
        // Extra pairs are merged after the event is built, so they can replace its fields.
        // keyValuePairs must not be null here, because putAll throws on null.
        googleMap.putAll(keyValuePairs);
        EasyTracker.getTracker().send("event", googleMap);
    }

    @Override
    public void reportRequestErrorEvent(int responseCode, String action, String errorCode,
                                        HashMap<String, String> params) {
        // not reported to Google Analytics
    }

    @Override
    public void reportRequestSuccessEvent(int responseCode, String action) {
        // not reported to Google Analytics
    }

    @Override
    public void reportEventWithinSession(Context context, AnalyticsEvent eventObj, HashMap<String, String> extras) {
        // Sets the context and marks the next hit as starting a new session, then sends one event.
        // Null or empty extras take the plain overload.
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().setStartSession(true);
        if (extras != null && extras.size() > 0)
            this.reportEvent(eventObj, extras);
        else
            this.reportEvent(eventObj);
    }

    /**
     * this method send queued events for this tracker
     */
    @Override
    public void dispatch() {
        // Asks GAServiceManager to send queued hits now. AnalyticsActivity.onDestroy reaches this
        // through AnalyticsAssistant.flushEvents.
        GAServiceManager.getInstance().dispatch();
    }
}
