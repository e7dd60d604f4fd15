// Stand-in for the Apptentive Android SDK 1.x (com.apptentive:apptentive-android, not served):
// sends events; with no Apptentive server here they are written to the Android log.
package com.apptentive.android.sdk.model;

import android.content.Context;
import android.util.Log;

public class EventManager {

    public static void sendEvent(Context context, Event event) {
        Log.i("Apptentive", "event " + event);
    }
}
