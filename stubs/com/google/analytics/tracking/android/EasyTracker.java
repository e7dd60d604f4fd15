// Stand-in for Google Analytics for Android v2 (com.google.analytics.tracking.android, not
// served): the app-wide tracker; activityStart/activityStop send screen hits.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker {

    private static final EasyTracker INSTANCE = new EasyTracker();
    private static final Tracker TRACKER = new Tracker();

    private Context context;
    private int activeActivities;

    private EasyTracker() {
    }

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public static Tracker getTracker() {
        return TRACKER;
    }

    public synchronized void setContext(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    public synchronized void activityStart(Activity activity) {
        setContext(activity);
        if (activeActivities++ == 0) {
            TRACKER.setStartSession(true);
        }
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("screenName", activity.getClass().getName());
        TRACKER.send("appview", hit);
    }

    public synchronized void activityStop(Activity activity) {
        if (activeActivities > 0) {
            activeActivities--;
        }
        if (activeActivities == 0) {
            GAServiceManager.getInstance().dispatch();
        }
    }
}
