// Stand-in for the Zendesk Support SDK 1.x (com.zendesk:sdk, not served):
// a description of the device for support tickets.
package com.zendesk.sdk.model;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public class DeviceInfo {

    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    @Override
    public String toString() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL
                + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + ", screen " + metrics.widthPixels + "x" + metrics.heightPixels + " @" + metrics.densityDpi + "dpi"
                + ", locale " + Locale.getDefault();
    }
}
