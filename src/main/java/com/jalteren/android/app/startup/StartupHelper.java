package com.jalteren.android.app.startup;

import android.app.Activity;

import com.jalteren.android.app.push.PushTokenSyncTask;

/**
 * Work that runs once per process when the main screen is created with the SDK initialized.
 */
public class StartupHelper {
    public static boolean started;

    public static void onActivityCreated(Activity activity) {
        if (started) {
            return;
        }
        started = true;
        // The push token may have changed while the app was not running.
        PushTokenSyncTask.syncPushToken(activity.getApplicationContext());
    }
}
