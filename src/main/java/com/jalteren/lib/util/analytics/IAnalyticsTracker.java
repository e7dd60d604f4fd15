/*
 * Contract that each analytics backend implements, so that AnalyticsAssistant can forward every
 * call to all of them. An implementation may leave a method empty when its backend has no matching
 * feature, as the Apsalar and Crashlytics trackers do.
 */
package com.jalteren.lib.util.analytics;

import android.content.Context;

import java.util.HashMap;

public interface IAnalyticsTracker {
    public abstract void startSession(Context context);
    public abstract void stopSession(Context context);
    public abstract void reportEvent(AnalyticsEvent eventObj);
    public abstract void reportEvent(String event);
    public abstract void reportEvent(AnalyticsEvent eventObj, HashMap<String, String> keyValuePairs);
    public abstract void reportRequestErrorEvent(int responseCode, String action, String errorCode, HashMap<String, String> advancedData);
    public abstract void reportRequestSuccessEvent(int responseCode, String action);
    public abstract void reportEventWithinSession(Context context, AnalyticsEvent eventObj, HashMap<String, String> eventExtras);
    /**
     * Sends anything the tracker has queued. Trackers that send immediately implement it as a
     * no-op.
     */
    public abstract void dispatch();
}
