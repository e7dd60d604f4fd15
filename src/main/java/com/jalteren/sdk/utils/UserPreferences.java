/*
 * Static access to the SDK's private SharedPreferences file jalteren_sdk, which holds unit and
 * locale settings, the installation hash, device id, auth token, region, login flag and a set of
 * server addresses. load must run before any other getter or setter, since preferences and editor
 * stay null until then. Every setter writes through the one shared editor and commits
 * synchronously, and getSettingUnits falls back from the stored unit to the preferred locale's
 * country.
 */
package com.jalteren.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.toolbox.BaseHttpStack;

import java.util.Locale;

public final class UserPreferences {

    public enum Unit {
        MILES,
        METERS
    }

    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    public static BaseHttpStack httpStack;

    // Prevent instances from being created.
    public UserPreferences() throws InstantiationException {
        // Throwing from the constructor makes even reflective instantiation fail.
        throw new InstantiationException("Instances of this type are forbidden.");
    }

    public static BaseHttpStack getHttpStack() {
        return httpStack;
    }

    public static String getInstallationIdHash() {
      return preferences.getString("installation_id_hash", null);
    }

    public static Locale getPreferredLocale() {
        String language = preferences.getString("sdk_preferred_locale_language", null);
        String country = preferences.getString("sdk_preferred_locale_country", null);

        // A stored country is used only together with a stored language; with no language the
        // device default locale is returned.
        if (!TextUtils.isEmpty(language)) {
            if (!TextUtils.isEmpty(country)) {
                return new Locale(language, country);
            }
            return new Locale(language);
        }
        return Locale.getDefault();
    }

    public static Unit getSettingUnits() {

        // The unit is stored as the enum ordinal in a long, so MILES is 0 and METERS is 1, and -1
        // means it was never set.
        long units = preferences.getLong("unit", -1);
        if (units >= 0) {
            // Any stored value other than MILES's ordinal reads as METERS.
            return (units == Unit.MILES.ordinal()) ? Unit.MILES : Unit.METERS;
        }

        Locale preferredLocale = getPreferredLocale();

        String countryCode = preferredLocale.getCountry();

        // With no stored unit, the preferred locale's country decides through
        // LocaleUtils.isCountryUnitsMiles.
        return LocaleUtils.isCountryUnitsMiles(countryCode) ? Unit.MILES : Unit.METERS;
    }

    public static String getStringSetting(String key, String defaultVal) {
        // Generic string access: any key in the same file, including keys the named getters use,
        // can be read this way.
        return preferences.getString(key, defaultVal);
    }

    @SuppressLint("CommitPrefEdits")
    public static void load(Context context) {
        // Only the first context is used, and later calls do nothing.
        if (preferences == null) {
            // MODE_PRIVATE keeps the file readable only by this app's user id.
            preferences = context.getSharedPreferences("jalteren_sdk", Context.MODE_PRIVATE);
            // One editor is created here and reused by every setter; its commit blocks the calling
            // thread until the write is done.
            editor = preferences.edit();
        }
    }

    public static boolean loaded() {
        return preferences != null;
    }

    public static void setInstallationIdHash(String installationIdHash) {
        editor.putString("installation_id_hash",installationIdHash);
        editor.commit();
    }

    public static void setSettingUnits(Unit units) {
        if (units == null) {
           // Removing the key sends getSettingUnits back to the locale-based default.
           editor.remove("unit");
        } else {
            long value = units.ordinal();
            editor.putLong("unit", value);
        }
        editor.commit();
    }

    public static void setStringSetting(String key, String val) {
        // A null key is ignored; a null value removes the key, as putString with null does.
        if (key != null) {
            editor.putString(key, val);
            editor.commit();
        }
    }

    // Device registration and the device auth token of the Connected Services gateway, and the
    // server paths that the authentication returned (empty when not known).

    public static String getDeviceId() {
        // Unlike the other getters here, an unset device id reads as the empty string rather than
        // null.
        return preferences.getString("sdk_device_id", "");
    }

    public static void setDeviceId(String deviceId) {
        editor.putString("sdk_device_id", deviceId);
        editor.commit();
    }

    public static String getAuthToken() {
        // Null until a token is stored, and again after clear removes it.
        return preferences.getString("sdk_auth_token", null);
    }

    public static void setAuthToken(String token) {
        // Passing null removes the stored token, since putString with a null value acts as a
        // remove.
        editor.putString("sdk_auth_token", token);
        editor.commit();
    }

    public static String getAuthTokenExpireTime() {
        // Stored and returned as a string; this class neither parses nor compares it.
        return preferences.getString("sdk_auth_token_expire_time", null);
    }

    public static void setAuthTokenExpireTime(String expireTime) {
        editor.putString("sdk_auth_token_expire_time", expireTime);
        editor.commit();
    }

    public static String getRegion() {
        return preferences.getString("sdk_region", null);
    }

    public static void setRegion(String region) {
        editor.putString("sdk_region", region);
        editor.commit();
    }

    /**
     * Each server setter stores one string under its own key, and the matching getters return null
     * until a value is committed.
     */
    public static void setRegistrationServer(String server) {
        editor.putString("sdk_registration_server", server);
        editor.commit();
    }

    public static void setAuthenticationServer(String server) {
        editor.putString("sdk_authentication_server", server);
        editor.commit();
    }

    public static String getMobileServer() {
        return preferences.getString("sdk_mobile_server", null);
    }

    public static void setMobileServer(String server) {
        editor.putString("sdk_mobile_server", server);
        editor.commit();
    }

    public static String getTTSServer() {
        return preferences.getString("sdk_tts_server", null);
    }

    public static void setTTSServer(String server) {
        editor.putString("sdk_tts_server", server);
        editor.commit();
    }

    public static String getAnalyticsServer() {
        return preferences.getString("sdk_analytics_server", null);
    }

    public static void setAnalyticsServer(String server) {
        editor.putString("sdk_analytics_server", server);
        editor.commit();
    }

    public static String getCamerasServer() {
        return preferences.getString("sdk_cameras_server", null);
    }

    public static void setCamerasServer(String server) {
        editor.putString("sdk_cameras_server", server);
        editor.commit();
    }

    public static String getCompositeTilesServer() {
        return preferences.getString("sdk_composite_tiles_server", null);
    }

    public static void setCompositeTilesServer(String server) {
        editor.putString("sdk_composite_tiles_server", server);
        editor.commit();
    }

    public static String getDustServer() {
        return preferences.getString("sdk_dust_server", null);
    }

    public static void setDustServer(String server) {
        editor.putString("sdk_dust_server", server);
        editor.commit();
    }

    public static String getFuelServer() {
        return preferences.getString("sdk_fuel_server", null);
    }

    public static void setFuelServer(String server) {
        editor.putString("sdk_fuel_server", server);
        editor.commit();
    }

    public static String getIncidentsServer() {
        return preferences.getString("sdk_incidents_server", null);
    }

    public static void setIncidentsServer(String server) {
        editor.putString("sdk_incidents_server", server);
        editor.commit();
    }

    public static String getParkingServer() {
        return preferences.getString("sdk_parking_server", null);
    }

    public static void setParkingServer(String server) {
        editor.putString("sdk_parking_server", server);
        editor.commit();
    }

    public static String getSettingsServer() {
        return preferences.getString("sdk_settings_server", null);
    }

    public static void setSettingsServer(String server) {
        editor.putString("sdk_settings_server", server);
        editor.commit();
    }

    public static String getTrafficStateServer() {
        return preferences.getString("sdk_traffic_state_server", null);
    }

    public static void setTrafficStateServer(String server) {
        editor.putString("sdk_traffic_state_server", server);
        editor.commit();
    }

    public static String getTravelDataServer() {
        return preferences.getString("sdk_travel_data_server", null);
    }

    public static void setTravelDataServer(String server) {
        editor.putString("sdk_travel_data_server", server);
        editor.commit();
    }

    public static String getRoutingServer() {
        return preferences.getString("sdk_routing_server", null);
    }

    public static void setRoutingServer(String server) {
        editor.putString("sdk_routing_server", server);
        editor.commit();
    }

    public static String getTripLibraryServer() {
        return preferences.getString("sdk_trip_library_server", null);
    }

    public static void setTripLibraryServer(String server) {
        editor.putString("sdk_trip_library_server", server);
        editor.commit();
    }

    public static String getServicesServer() {
        return preferences.getString("sdk_services_server", null);
    }

    public static void setServicesServer(String server) {
        editor.putString("sdk_services_server", server);
        editor.commit();
    }

    public static boolean isLoggedIn() {
        // Defaults to false when the flag was never stored or has been removed by clear.
        return preferences.getBoolean("sdk_logged_in", false);
    }

    public static void setLoggedIn(boolean loggedIn) {
        editor.putBoolean("sdk_logged_in", loggedIn);
        editor.commit();
    }

    /** Forgets the active user: the login flag, the device auth token and its expiry. */
    public static void clear() {
        // Device id, region, servers, unit and locale settings are kept, and the three removals
        // take effect together in one commit.
        editor.remove("sdk_logged_in").remove("sdk_auth_token").remove("sdk_auth_token_expire_time");
        editor.commit();
    }
}
