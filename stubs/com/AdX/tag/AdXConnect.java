// Stand-in for the AdX install/event tracking SDK (com.AdX.tag, not served): the calls that
// would report to the AdX server are written to the Android log; no referral is known here.
package com.AdX.tag;

import android.content.Context;
import android.util.Log;

public class AdXConnect {

    public static int LOGLEVEL = 0;

    private static final String TAG = "AdXConnect";
    private static AdXConnect instance;

    private AdXConnect() {
    }

    /** Reports the install (or update) of the app. */
    public static synchronized AdXConnect getAdXConnectInstance(Context context, boolean isUpdate, int logLevel) {
        if (instance == null) {
            instance = new AdXConnect();
            Log.i(TAG, (isUpdate ? "update" : "install") + " of " + context.getPackageName());
        }
        return instance;
    }

    public static void getAdXConnectEventInstance(Context context, String event, String data, String currency) {
        Log.i(TAG, "event " + event + " data=" + data + " currency=" + currency);
    }

    /** The campaign referral that the AdX server matched to this install: none without it. */
    public static String getAdXReferral(Context context, int timeoutSeconds) {
        return null;
    }
}
