/*
 * Stores a leaderboard synchronization flag per app in private shared preferences. The key is
 * Security.getSha1String of the app id followed by a fixed suffix, so flags for different apps
 * stay apart.
 */
package com.jalteren.sdk.tools.leaderboard;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalteren.sdk.utils.Security;

public class LeaderboardPreferences {
    private static final String TAG_TRIPS_SYNC = "leaderboard";
    private static final String PREFERENCE_SYNC_STATE = "_is_sync";

    public final SharedPreferences preferences;

    public LeaderboardPreferences(Context context) {
        preferences = context.getSharedPreferences(TAG_TRIPS_SYNC, Context.MODE_PRIVATE);
    }


    /**
     * The suffix is appended after the hashed id, so one app id can carry several settings under
     * different suffixes.
     */
    public static String buildKey(String appId, String suffix) {
        return Security.getSha1String(appId) + suffix;
    }

    public LeaderboardPreferences setIsSynchronized(String appId, boolean isSync) {
        // apply() writes in the background; returning this lets calls be chained.
        preferences.edit()
                .putBoolean(buildKey(appId, PREFERENCE_SYNC_STATE), isSync)
                .apply();
        return this;
    }
}
