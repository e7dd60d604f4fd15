/*
 * Persists the signed-in user's session tokens and profile flags in a private SharedPreferences
 * file, and caches the last session object in memory. saveSession writes or wipes the token keys,
 * and getSession rebuilds an AuthToken from those keys when nothing is cached. The other methods
 * read or write single keys. Every method except migratePreferences is synchronized on the
 * instance, so the session field and the preference edits change in one order across threads. The
 * constructor copies values from an older preference file once, before any other call.
 */
package com.jalteren.sdk.authentication;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalteren.sdk.utils.SharedPreferencesUtils;

import java.util.Date;

/**
 * Stores user authentication information as well as other authentication
 * related information.
 */
public class AuthStorage {
    private static final String PREF_USER_ACCESS_TOKEN = "access_token";
    private static final String PREF_USER_REFRESH_TOKEN = "refresh_token";
    private static final String PREF_USER_OAUTH_TOKEN = "oauth_token";
    private static final String PREF_USER_ID = "user_id";
    private static final String PREF_DEVICE_ID = "device_id";
    private static final String PREF_USER_SIGNED_IN = "user_signed_in";
    private static final String PREF_USER_NAME = "user_sign_in_name";
    private static final String PREF_USER_PASSWORD_SET = "user_password_set";
    private static final String PREF_USER_PROFILE_NAME = "user_profile_name";
    private static final String PREF_USER_AVATAR_ID = "user_avatar_id";
    private static final String PREF_USER_ACCESS_TOKEN_EXPIRY = "access_token_expiry";
    /**
     * Flag stored in the new file once the old file has been copied. saveSession(null) does not
     * remove it, so the copy is not repeated after sign-out.
     */
    private static final String PREF_KEY = "jalteren_sdk_auth_preferences_converted";

    public final SharedPreferences preferences;

    /**
     * Stores session tokens and similar configuration data.
     */
    public AuthToken session;

    public AuthStorage(Context context) {
        // The file must be opened before migratePreferences runs, because the migration copies
        // into it and sets its flag there.
        this.preferences = context.getSharedPreferences("jalteren_sdk_auth_preferences", Context.MODE_PRIVATE);
        migratePreferences(context);
    }

    public synchronized void setPasswordSet(boolean isSet) {
        preferences.edit()
                .putBoolean(PREF_USER_PASSWORD_SET, isSet)
                .apply();
    }

    public synchronized boolean isPasswordSet() {
        return preferences.getBoolean(PREF_USER_PASSWORD_SET, false);
    }

    public synchronized void setSignInName(String email) {
        // Stores null, which Android treats as removing the key, or a non-empty name. An empty
        // string is ignored and the previous name is kept.
        if (email == null || email.length() > 0) {
            preferences.edit()
                    .putString(PREF_USER_NAME, email)
                    .apply();
        }
    }

    public synchronized String getSignInName() {
        return preferences.getString(PREF_USER_NAME, null);
    }

    public synchronized void setSignedIn(boolean isSignedIn) {
        preferences.edit().putBoolean(PREF_USER_SIGNED_IN, isSignedIn)
                .apply();
    }

    public synchronized boolean isSignedIn() {
        return preferences.getBoolean(PREF_USER_SIGNED_IN, false);
    }

    public synchronized void setProfileName(String profileName) {
        // Null or empty removes the key, so getProfileName then returns null rather than an empty
        // string.
        if (TextUtils.isEmpty(profileName)) {
            preferences.edit()
                    .remove(PREF_USER_PROFILE_NAME)
                    .apply();
        } else {
            preferences.edit()
                    .putString(PREF_USER_PROFILE_NAME, profileName)
                    .apply();
        }
    }

    public synchronized void setAvatarId(String avatarId) {
        // Same rule as setProfileName: null or empty clears the stored avatar id.
        if (TextUtils.isEmpty(avatarId)) {
            preferences.edit()
                    .remove(PREF_USER_AVATAR_ID)
                    .apply();
        } else {
            preferences.edit()
                    .putString(PREF_USER_AVATAR_ID, avatarId)
                    .apply();
        }
    }

    public synchronized String getAvatarId() {
        return preferences.getString(PREF_USER_AVATAR_ID, null);
    }

    public synchronized String getProfileName() {
        return preferences.getString(PREF_USER_PROFILE_NAME, null);
    }

    public synchronized void saveSession(AuthToken accessToken) {
        // The cache is set before the file is edited. apply() updates the in-memory preferences at
        // once and writes to disk later, so the getters right after this call already see the new
        // values.
        this.session = accessToken;

        if (accessToken == null) {
            // clean up if we are logged out
            preferences.edit()
                    .remove(PREF_USER_ACCESS_TOKEN)
                    .remove(PREF_USER_ACCESS_TOKEN_EXPIRY)
                    .remove(PREF_USER_REFRESH_TOKEN)
                    .remove(PREF_USER_OAUTH_TOKEN)
                    .remove(PREF_USER_ID)
                    .remove(PREF_DEVICE_ID)
                    .remove(PREF_USER_SIGNED_IN)
                    .remove(PREF_USER_NAME)
                    .remove(PREF_USER_PASSWORD_SET)
                    .remove(PREF_USER_PROFILE_NAME)
                    .remove(PREF_USER_AVATAR_ID)
                    .apply();
        }
        else {
            // A session without an access token stores a null token and expiry -1, the marker that
            // getSession turns back into a null expiry. The OAuth token, sign-in name and profile
            // keys are left as they were.
            preferences.edit()
                    .putString(PREF_USER_REFRESH_TOKEN, accessToken.getRefreshToken())
                    .putString(PREF_USER_ACCESS_TOKEN, accessToken.getAccessToken() != null ? accessToken.getAccessToken().getToken() : null)
                    .putLong(PREF_USER_ACCESS_TOKEN_EXPIRY, accessToken.getAccessToken() != null && accessToken.getAccessToken().getExpiryDate() != null ? accessToken.getAccessToken().getExpiryDate().getTime() : -1)
                    .putString(PREF_USER_ID, accessToken.getUserId())
                    .putString(PREF_DEVICE_ID, accessToken.getDeviceId())
                    .apply();
        }
    }

    public synchronized void saveOAuthToken(String oauth) {
        preferences.edit().putString(PREF_USER_OAUTH_TOKEN, oauth).apply();
    }

    public synchronized String getOAuthToken() {
        return preferences.getString(PREF_USER_OAUTH_TOKEN, null);
    }

    /**
     * Clear access token data.
     */
    public synchronized void clearAccessToken() {
        // Only the access token and its expiry are removed. The refresh token, user id and device
        // id stay, so the session rebuilt by the next getSession still has a refresh token for
        // refreshToken to renew with.
        this.session = null;

        preferences.edit()
                .remove(PREF_USER_ACCESS_TOKEN)
                .remove(PREF_USER_ACCESS_TOKEN_EXPIRY)
                .apply();
    }

    public synchronized String getUserId() {
        return preferences.getString(PREF_USER_ID, null);
    }

    public synchronized String getDeviceId() {
        return preferences.getString(PREF_DEVICE_ID, null);
    }

    public synchronized AuthToken getSession() {
        // The cached object takes priority over the file. A rebuild happens only on the first
        // call, or after saveSession(null) or clearAccessToken has cleared the cache.
        if (session != null) {
            return session;
        }

        // values should end up in session
        String refreshToken = preferences.getString(PREF_USER_REFRESH_TOKEN, null);
        String accessToken = preferences.getString(PREF_USER_ACCESS_TOKEN, null);
        Long expirationTime = preferences.getLong(PREF_USER_ACCESS_TOKEN_EXPIRY, -1);
        String userId = preferences.getString(PREF_USER_ID, null);
        String deviceId = preferences.getString(PREF_DEVICE_ID, null);

        // Only a positive stored time becomes a Date; the -1 written for a missing expiry, or a
        // missing key, gives a null expiry. A new AuthToken is always built here, so this method
        // never returns null.
        Date expiry = expirationTime > 0 ? new Date(expirationTime) : null;
        session = new AuthToken(refreshToken,
                new JalterenAccessToken(accessToken, expiry),
                userId, deviceId);

        return session;
    }

    public final void migratePreferences(Context context) {
        // Runs once per preference file. On the first construction the flag is absent, so the old
        // "auth_preferences" file is copied through SharedPreferencesUtils and the flag is set.
        // Later constructions skip the copy.
        final boolean hasMigrated = preferences.getBoolean(PREF_KEY, false);

        if (!hasMigrated) {
            SharedPreferences oldAuthPrefs = context
                    .getSharedPreferences("auth_preferences", Context.MODE_PRIVATE);
            SharedPreferencesUtils.copySharedPreferences(oldAuthPrefs, preferences);
            preferences.edit().putBoolean(PREF_KEY, true).apply();
        }
    }
}
