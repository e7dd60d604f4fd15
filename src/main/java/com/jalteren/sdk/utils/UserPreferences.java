package com.jalteren.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.toolbox.BaseHttpStack;

import java.util.Locale;

public final class UserPreferences {

    /**
     * Stored as an ordinal, so reordering these constants changes the meaning of saved values.
     */
    public enum Unit {
        MILES,
        METERS
    }

    /**
     * All accessors throw NullPointerException until load has run.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    public static BaseHttpStack httpStack;

    // Prevent instances from being created.
    public UserPreferences() throws InstantiationException {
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

        // A country without a language is ignored.
        if (!TextUtils.isEmpty(language)) {
            if (!TextUtils.isEmpty(country)) {
                return new Locale(language, country);
            }
            return new Locale(language);
        }
        return Locale.getDefault();
    }

    public static Unit getSettingUnits() {

        // -1 means no unit is stored. Any stored value other than the MILES ordinal reads as
        // METERS.
        long units = preferences.getLong("unit", -1);
        if (units >= 0) {
            return (units == Unit.MILES.ordinal()) ? Unit.MILES : Unit.METERS;
        }

        Locale preferredLocale = getPreferredLocale();

        String countryCode = preferredLocale.getCountry();

        return LocaleUtils.isCountryUnitsMiles(countryCode) ? Unit.MILES : Unit.METERS;
    }

    public static String getStringSetting(String key, String defaultVal) {
        return preferences.getString(key, defaultVal);
    }

    @SuppressLint("CommitPrefEdits")
    public static void load(Context context) {
        // Only the first context is used, and later calls do nothing. Mode 0 is private to the
        // app.
        if (preferences == null) {
            preferences = context.getSharedPreferences("jalteren_sdk", 0);
            editor = preferences.edit();
        }
    }

    public static boolean loaded() {
        return preferences != null;
    }

    public static void setInstallationIdHash(String installationIdHash) {
        editor.putString("installation_id_hash",installationIdHash);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public static void setSettingUnits(Unit units) {
        if (units == null) {
           // Removing the value makes units follow the preferred locale again.
           editor.remove("unit");
        } else {
            long value = units.ordinal();
            editor.putLong("unit", value);
        }
        editor.commit();
    }

    public static void setStringSetting(String key, String val) {
        // A null key is silently ignored.
        if (key != null) {
            editor.putString(key, val);
            editor.commit();
        }
    }
}
