/*
 * Answers whether this app's own package holds a given Android permission by asking a
 * PackageManager to check the permission name against the context's package name. Each named
 * helper passes one manifest permission constant to hasPermission, so every check goes through
 * that one method.
 */
package com.jalteren.sdk.stats;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks whether or not required permissions are granted.
 */
public class PermissionValidator {
    private final Context context;
    private final PackageManager packageManager;

    public PermissionValidator(final Context context) {
        this(context, context.getPackageManager());
    }

    /**
     * Lets a caller supply the PackageManager directly instead of the one taken from the context;
     * the public constructor delegates here.
     */
    protected PermissionValidator(final Context context, final PackageManager packageManager) {
        this.context = context;
        this.packageManager = packageManager;
    }

    public boolean isAccessNetworkStatePermissionGranted() {
        return hasPermission(Manifest.permission.ACCESS_NETWORK_STATE);
    }

    public boolean isReadPhoneStatePermissionGranted() {
        return hasPermission(Manifest.permission.READ_PHONE_STATE);
    }

    public boolean isAccessFineLocationPermissionGranted() {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public boolean isAccessCoarseLocationPermissionGranted() {
        return hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public boolean isReadSmsPermissionGranted() {
        return hasPermission(Manifest.permission.READ_SMS);
    }

    /**
     * Any result other than PERMISSION_GRANTED, such as PERMISSION_DENIED, gives false.
     */
    public boolean hasPermission(final String permission) {
        int result = packageManager.checkPermission(permission, context.getPackageName());
        return result == PackageManager.PERMISSION_GRANTED;
    }
}
