// Stand-in for Fabric Crashlytics (com.crashlytics.sdk.android:crashlytics, not served): keys,
// user data and log lines are kept and written to the Android log instead of the Crashlytics
// server; crash() throws, as the real one does, to test crash reporting.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Crashlytics {

    private static final String TAG = "Crashlytics";
    private static final Crashlytics INSTANCE = new Crashlytics();
    private static final Map<String, String> KEYS = new LinkedHashMap<String, String>();

    public static synchronized void start(Context context) {
        Log.i(TAG, "started for " + context.getPackageName());
    }

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static synchronized void setInt(String key, int value) {
        setString(key, String.valueOf(value));
    }

    public static synchronized void setString(String key, String value) {
        KEYS.put(key, value);
        Log.d(TAG, key + " = " + value);
    }

    public static void setUserEmail(String email) {
        setString("user email", email);
    }

    public static void setUserName(String name) {
        setString("user name", name);
    }

    public static void setUserIdentifier(String identifier) {
        setString("user identifier", identifier);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public void crash() {
        throw new RuntimeException("This is a crash");
    }
}
