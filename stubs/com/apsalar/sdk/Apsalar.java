// Stand-in for the Apsalar analytics SDK (com.apsalar.sdk, not served): sessions and events
// are written to the Android log instead of the Apsalar server.
package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class Apsalar {

    private static final String TAG = "Apsalar";
    private static long sessionStart;

    public static synchronized void startSession(Context context, String apiKey, String secret) {
        sessionStart = System.currentTimeMillis();
        Log.i(TAG, "session start " + context.getPackageName());
    }

    public static synchronized void endSession() {
        if (sessionStart != 0) {
            Log.i(TAG, "session end after " + (System.currentTimeMillis() - sessionStart) + " ms");
            sessionStart = 0;
        }
    }

    public static void event(String name) {
        Log.i(TAG, "event " + name);
    }

    public static void event(String name, JSONObject args) {
        Log.i(TAG, "event " + name + " " + args);
    }
}
