package com.jalteren.classic;

import android.content.Context;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device has Google Play services (the host has no Play services app, so the served availability check
 * answers SERVICE_MISSING/INVALID): use with @Config(shadows = PlayServicesInstalled.class,
 * instrumentedPackages = "com.google.android.gms.common").
 */
@Implements(GooglePlayServicesUtil.class)
public class PlayServicesInstalled {
    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
