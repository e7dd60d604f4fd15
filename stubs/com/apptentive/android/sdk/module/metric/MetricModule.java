// Stand-in for the Apptentive Android SDK 1.x (com.apptentive:apptentive-android, not served):
// error reports; written to the Android log here.
package com.apptentive.android.sdk.module.metric;

import android.content.Context;
import android.util.Log;

public class MetricModule {

    public static void sendError(Context context, Throwable throwable, String description, String extraData) {
        Log.e("Apptentive", "error: " + description + " " + extraData, throwable);
    }
}
