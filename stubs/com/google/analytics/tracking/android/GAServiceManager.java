// Stand-in for Google Analytics for Android v2 (com.google.analytics.tracking.android, not
// served): queues hits; dispatch() writes them to the Android log, as no Analytics server is
// reachable here.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GAServiceManager {

    private static final GAServiceManager INSTANCE = new GAServiceManager();

    private final List<Map<String, String>> pending = new ArrayList<Map<String, String>>();

    private GAServiceManager() {
    }

    public static GAServiceManager getInstance() {
        return INSTANCE;
    }

    synchronized void queue(Map<String, String> hit) {
        pending.add(hit);
    }

    public synchronized void dispatch() {
        for (Map<String, String> hit : pending) {
            Log.i("GAV2", "hit " + hit);
        }
        pending.clear();
    }
}
