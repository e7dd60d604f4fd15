/*
 * Reads and writes device, user and configuration values, passing storage to UserPreferences and
 * app settings to JalterenCore.getConfiguration(), with some values taken straight from Locale and
 * android.os.Build. The adapter holds no fields, so each getter reflects the currently stored or
 * platform value. getHardwareId is the only getter that also writes.
 */
package com.jalteren.sdk.utils;

import android.os.Build;
import android.text.TextUtils;

import com.jalteren.sdk.JalterenCore;

import java.util.Locale;
import java.util.UUID;

/**
 * Collects the device, user and configuration values used when building requests. It reads from
 * UserPreferences, the platform and JalterenCore.
 */
public class ConfigurationAdapter {

    public String getDeviceId() {
        return UserPreferences.getDeviceId();
    }

    public String getAppVersion() {
        return JalterenCore.getConfiguration().getAppVersion();
    }

    public boolean hasActiveUser() {
        return UserPreferences.isLoggedIn();
    }

    public void setHasActiveUser(boolean value) {
        UserPreferences.setLoggedIn(value);
    }

    public void clearActiveUser() {
        UserPreferences.clear();
    }

    public void saveDeviceId(String deviceId) {
        UserPreferences.setDeviceId(deviceId);
    }

    public void setAuthTokenExpirationTime(String expirationTime) {
        UserPreferences.setAuthTokenExpireTime(expirationTime);

    }

    public void setAuthToken(String token) {
        UserPreferences.setAuthToken(token);
    }

    /**
     * Joins language and country with a hyphen, so English in the United States gives "en-US"; a
     * locale with no country gives a trailing hyphen, such as "en-".
     */
    public String getCurrentLocale() {
        return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    }

    public String getVendorId() {

        // The vendor ID is the configured app ID.
        return JalterenCore.getConfiguration().getAppId();
    }

    public String getVendorToken() {
    	 return JalterenCore.getConfiguration().getAppKey();
    }

    public String getDeviceModel() {
        return "android";
    }

    public String getSdkVersion() {
        return JalterenCore.getConfiguration().getSdkVersion();
    }

    public String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public String getHardwareId() {
        String installationIdHash = UserPreferences.getInstallationIdHash();
        // With no stored installation ID (null or empty), a random UUID is created and saved so
        // later calls find it. The stored device ID is reset to null at the same moment.
        if (TextUtils.isEmpty(installationIdHash)) {
            UserPreferences.setDeviceId(null);
            UUID uniqueInstallationId = UUID.randomUUID();
            installationIdHash = uniqueInstallationId.toString();
            UserPreferences.setInstallationIdHash(installationIdHash);
        }
        return installationIdHash;
    }

    public String getDeviceName() {
        return android.os.Build.MODEL;
    }

	public String getVehicleId() {
		return JalterenCore.getConfiguration().getVehicleId();
	}

}
