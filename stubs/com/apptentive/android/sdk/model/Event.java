// Stand-in for the Apptentive Android SDK 1.x (com.apptentive:apptentive-android, not served):
// an engagement event: its label and optional data.
package com.apptentive.android.sdk.model;

import org.json.JSONObject;

public class Event {

    private final String label;
    private final JSONObject data;

    public Event(String label, JSONObject data) {
        this.label = label;
        this.data = data;
    }

    @Override
    public String toString() {
        return label + (data != null ? " " + data : "");
    }
}
