/*
 * Wraps the private shared-preferences file in which AvatarServiceConfigurationLoader stores the
 * last configuration ETag.
 */
package com.jalteren.sdk.tools.leaderboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Avatar service preferences.
 */
public class AvatarServicePreferences {
    /**
     * Preferences used.
     */
    public final SharedPreferences preferences;

    /**
     * Constructor.
     * @param context   context.
     */
    @SuppressLint("CommitPrefEdits")
    public AvatarServicePreferences(final Context context) {
        // Named "avatars", separate from the default preferences that host reads.
        preferences = context.getSharedPreferences("avatars", Context.MODE_PRIVATE);
    }
}
