/*
 * Static fan-out point for analytics: each session and report call is forwarded, in list order, to
 * every tracker in one shared list. setupTrackers must run before anything is reported, because
 * until then the list is empty and every call does nothing. Two methods go past the trackers:
 * reportAnalyticsAndMarketingEvent also sends the event to AdX, and endSession ends the Apsalar
 * session only when the activity is its task's root.
 */
package com.jalteren.lib.util.analytics;

import android.app.Activity;
import android.content.Context;

import com.AdX.tag.AdXConnect;
import com.apsalar.sdk.Apsalar;

import java.util.HashMap;
import java.util.Vector;

public class AnalyticsAssistant {

    /**
     * Shared by every method and filled by setupTrackers in the order Google, Apsalar,
     * Crashlytics, which is the order in which every call reaches them.
     */
    private static Vector<IAnalyticsTracker> trackers = new Vector<IAnalyticsTracker>();
    public static final String REQUEST_INFO_KEY = "RequestInfo";
    public static final String RESPONSE_BODY_KEY = "ResponseBody";
    public static final String REQUEST_SERVER_INFO_KEY = "RequestInfoServerInfo";
    public static final String SERVER_HEADER_KEY = "Server";
    public static final String DEBUG_INFO_KEY = "DebugInfo";
    public static final String ERROR_INFO_KEY = "ErrorInfo";

    public static void setupTrackers() {
        // The isEmpty guard makes repeated calls harmless, so no tracker is added twice.
        if (trackers.isEmpty()) {
            trackers.add(new GoogleTracker());
            trackers.add(new ApsalarTracker());
            trackers.add(new CrashlyticsTracker());
        }
    }

    public static void startSession(Context context) {
        for (IAnalyticsTracker tracker : trackers) {
            tracker.startSession(context);
        }
    }

    public static void stopSession(Context context) {
        for (IAnalyticsTracker tracker : trackers) {
            tracker.stopSession(context);
        }
    }

    public static void reportEvent(AnalyticsEvent eventObj) {
        for (IAnalyticsTracker tracker : trackers) {
            tracker.reportEvent(eventObj);
        }
    }

    public static void reportEvent(String event) {
        for (IAnalyticsTracker tracker : trackers) {
            tracker.reportEvent(event);
        }
    }

    // Report event with key-value pair 
    public static void reportEvent(AnalyticsEvent eventObj, String key, String value) {
        // Wraps the single pair in a new map so it can take the multi-pair path below.
        final HashMap<String, String> keyValuePair = new HashMap<String, String>();
        keyValuePair.put(key, value);
        reportEvent(eventObj, keyValuePair);
    }

    // Report event with key-value pairs
    public static void reportEvent(AnalyticsEvent eventObj, HashMap<String, String> keyValuePairs) {
        for (IAnalyticsTracker tracker : trackers) {
            tracker.reportEvent(eventObj, keyValuePairs);
        }
    }

    public static void reportRequestErrorEvent(int responseCode, String action, String errorCode,
                                                HashMap<String, String> keyValues) {
        for (IAnalyticsTracker tracker : trackers) {
            tracker.reportRequestErrorEvent(responseCode, action, errorCode, keyValues);
        }
    }

    public static void reportRequestSuccessEvent(int responseCode, String action) {
        for (IAnalyticsTracker tracker : trackers) {
            tracker.reportRequestSuccessEvent(responseCode, action);
        }
    }

    public static void reportEventWithinSession(Context context, AnalyticsEvent eventObj) {
        // A null extras map is treated as no extras by the Google and Apsalar trackers.
        reportEventWithinSession(context, eventObj, null);
    }

    // Event within one session in a component
    public static void reportEventWithinSession(Context context, AnalyticsEvent eventObj, HashMap<String, String> extras) {
        for (IAnalyticsTracker tracker : trackers) {
            tracker.reportEventWithinSession(context, eventObj, extras);
        }
    }

    /**
     * Flush not-sent events from the queue (some trackers use it)
     */
    public static void flushEvents() {
        for (IAnalyticsTracker tracker : trackers) {
            // Only GoogleTracker does work here; the Apsalar and Crashlytics dispatch methods are
            // empty.
            tracker.dispatch();
        }
    }

    public static void reportAnalyticsAndMarketingEvent(Context context, AnalyticsEvent event) {
        reportEvent(event);
        // AdX receives the event's toString as its name, with two empty extra strings.
        AdXConnect.getAdXConnectEventInstance(context, event.toString(), "", "");
    }

    public static void endSession(Activity activity) {
        // The Apsalar session is ended only from the task root, because ApsalarTracker.stopSession
        // does nothing and the session spans the whole application.
        boolean isRootActivity = activity.isTaskRoot();
        if (isRootActivity) {
            Apsalar.endSession();
        }
    }
}
