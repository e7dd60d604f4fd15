// Stand-in for the Zentatec map engine's SKLogging (engine API not served): writes to the Android log while logging
// is enabled. Level 0 is debug, any other level a warning.
package com.zentatec.ngx.util;

import android.util.Log;

public class SKLogging {

    public static boolean logsEnabled;

    public static void enableLogs(boolean enable) {
        logsEnabled = enable;
    }

    public static void writeLog(String tag, String message, byte level) {
        if (!logsEnabled) {
            return;
        }
        if (level == 0) {
            Log.d(tag, message);
        } else {
            Log.w(tag, message);
        }
    }
}
