/*
 * Feeds crash reports with context. initialize starts reporting and records the SDK level. setKeys
 * attaches device, location, memory, time, token-expiry and user identity values as they are at
 * the moment it is called, so it must be called again to refresh them.
 */
package com.jalteren.lib.util;

import android.content.Context;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.core.Globals;

public class CrashlyticsHelper
{
    public static void initialize(Context context)
    {
        Crashlytics.start(context);
        Crashlytics.setInt("AndroidVersion", Build.VERSION.SDK_INT);
    }
    
    public static void setKeys(Context activity)
    {
        Crashlytics.setString("JALTEREN Hardware Id ", UserPreferences.getInstallationIdHash());
        // The empty-string prefix turns a null result into the text "null" rather than passing
        // null.
        Crashlytics.setString("Current Coords", "" + GeoUtils.getFormattedPoint(Globals.getCurrentLatitude(), Globals.getCurrentLongitude(), ", "));
        Crashlytics.setString("Mem Alloc", Utility.getMemoryConsumption() + "\tMB");
        Crashlytics.setString("Device Time", "" + Utility.getTimeFormatFromMs(Utility.getSystemTimeFormat(activity), System.currentTimeMillis()));
        Crashlytics.setString("Auth Token Expires", "" + Utility.getTimeFormatFromMs(Utility.getSystemTimeFormat(activity), CsDataStore.getInstance().getAuthTokExpireTimeMs()));
        // The four build fields are joined by commas into one value.
        Crashlytics.setString("Device Name", Build.MANUFACTURER + "," + Build.BRAND + "," + Build.DEVICE + "," + Build.MODEL);
        Crashlytics.setUserEmail(UserPreferences.getEmail());
        Crashlytics.setUserName(UserPreferences.getCommunityName());
        Crashlytics.setUserIdentifier(UserPreferences.getDeviceId());
    }
}
