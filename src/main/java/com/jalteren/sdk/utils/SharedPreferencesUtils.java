package com.jalteren.sdk.utils;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences helpers of the SDK.
 */
public final class SharedPreferencesUtils {

    private SharedPreferencesUtils() {
    }

    /** Copies every entry of {@code from} into {@code to}, keeping each value's type. */
    @SuppressWarnings("unchecked")
    public static void copySharedPreferences(SharedPreferences from, SharedPreferences to) {
        SharedPreferences.Editor editor = to.edit();
        for (Map.Entry<String, ?> entry : from.getAll().entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Set) {
                editor.putStringSet(key, (Set<String>) value);
            }
        }
        editor.apply();
    }
}
