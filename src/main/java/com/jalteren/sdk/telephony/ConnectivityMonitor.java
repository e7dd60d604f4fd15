package com.jalteren.sdk.telephony;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Which phone and location data the app may read, from its granted permissions. Values are read at
 * construction and again on {@link #refresh()}.
 */
public class ConnectivityMonitor {

    public final Context context;
    public boolean phoneStateGranted;
    public boolean locationGranted;

    public ConnectivityMonitor(Context context) {
        this.context = context;
        refresh();
    }

    public final void refresh() {
        phoneStateGranted = isGranted(Manifest.permission.READ_PHONE_STATE);
        locationGranted = isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                || isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Phone state may be read. */
    public final boolean isPermissionGranted() {
        return phoneStateGranted;
    }

    /** Phone state monitoring is possible. */
    public final boolean isEnabled() {
        return phoneStateGranted;
    }

    public final boolean isLocationAllowed() {
        return locationGranted;
    }

    /** Cell info needs the location permission. */
    public final boolean isCellInfoAllowed() {
        return locationGranted;
    }
}
