/*
 * Stores config values as strings in one SharedPreferences store; the one-argument constructor
 * opens a private store under a fixed name, while the two-argument one accepts any store.
 */
package com.jalteren.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;

public class SdkConfigPreferences {

    public final Context context;

    public final SharedPreferences sharedPreferences;

    public SdkConfigPreferences(Context context){
        this(context, context.getSharedPreferences("jalteren_sdk_config_preferences", Context.MODE_PRIVATE));
    }

    public SdkConfigPreferences(Context context, SharedPreferences sharedPreferences) {
        this.context = context;
        this.sharedPreferences = sharedPreferences;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns null for a key that was never written, which ConfigPreferenceValue callers then
     * replace with their own default.
     */
    public String getValue(String key) {
        return sharedPreferences.getString(key, null);
    }

    public void putValue(String key, String value) {
        // apply() updates the in-memory store at once and writes to disk in the background.
        sharedPreferences.edit().putString(key, value).apply();
    }

}
