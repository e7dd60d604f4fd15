// Stand-in for the Apptentive Android SDK 1.x (com.apptentive:apptentive-android, not served):
// counts, per app version, how often each code point (event label) and interaction was hit;
// kept in SharedPreferences.
package com.apptentive.android.sdk.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class CodePointStore {

    public static void storeCodePointForCurrentAppVersion(Context context, String codePoint) {
        increment(context, "code_point/" + codePoint);
    }

    public static void storeInteractionForCurrentAppVersion(Context context, String interactionId) {
        increment(context, "interaction/" + interactionId);
    }

    private static synchronized void increment(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences("apptentive_code_points", Context.MODE_PRIVATE);
        String key = name + "@" + appVersion(context);
        prefs.edit().putLong(key, prefs.getLong(key, 0) + 1).putLong(key + "/last", System.currentTimeMillis()).apply();
    }

    private static String appVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }
}
