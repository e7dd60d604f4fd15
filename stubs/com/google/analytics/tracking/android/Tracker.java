// Stand-in for Google Analytics for Android v2 (com.google.analytics.tracking.android, not
// served): builds event hits and queues them in GAServiceManager, which writes them to the log.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private boolean startSession;

    Tracker() {
    }

    public Map<String, String> constructEvent(String category, String action, String label, Long value) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("eventCategory", category);
        hit.put("eventAction", action);
        hit.put("eventLabel", label);
        hit.put("eventValue", value == null ? null : String.valueOf(value));
        return hit;
    }

    public void sendEvent(String category, String action, String label, Long value) {
        send("event", constructEvent(category, action, label, value));
    }

    public synchronized void send(String hitType, Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("hitType", hitType);
        if (startSession) {
            hit.put("sessionControl", "start");
            startSession = false;
        }
        GAServiceManager.getInstance().queue(hit);
    }

    public synchronized void setStartSession(boolean startSession) {
        this.startSession = startSession;
    }
}
