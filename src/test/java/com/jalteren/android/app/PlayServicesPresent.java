package com.jalteren.android.app;

import android.content.Context;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device has Google Play services, as the classic app's PlayServicesInstalled says for its check (the host has
 * no Play services app, so the served check answers SERVICE_MISSING/INVALID). GoogleApiAvailability's checks end
 * here. Every test of this package uses it (src/test/resources/com/jalteren/android/app/robolectric.properties).
 */
@Implements(GooglePlayServicesUtilLight.class)
public class PlayServicesPresent {
    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
