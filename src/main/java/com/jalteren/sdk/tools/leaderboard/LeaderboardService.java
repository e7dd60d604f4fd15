package com.jalteren.sdk.tools.leaderboard;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.jalteren.sdk.Error;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.IDataResponseListener;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.authentication.AuthenticationProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's community activity: other events (parking searches, shares, drives) are stored by type per user in
 * the events database; the leaderboard and the user's community profile (name, avatar) come from the server,
 * which ranks the community's reporters by the incidents they reported. The saved profile is also kept in
 * preferences.
 */
public class LeaderboardService {

    public static final Logger logger = LoggerFactory.getLogger(LeaderboardService.class);
    private static final String PREFERENCES = "leaderboard_profile";
    private static final String KEY_NAME = "_name";
    private static final String KEY_AVATAR = "_avatar";

    private static LeaderboardService instance;

    public final Context context;
    public final SharedPreferences profilePreferences;
    public EventDataAdapter adapter;

    public static synchronized LeaderboardService getInstance(Context context) {
        if (instance == null) {
            instance = new LeaderboardService(context.getApplicationContext());
        }
        return instance;
    }

    public LeaderboardService(Context context) {
        this.context = context;
        this.profilePreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Opens the events store; returns this service. */
    public synchronized LeaderboardService start() {
        if (adapter == null) {
            adapter = new EventDataAdapter(context);
        }
        return this;
    }

    private String currentUserId() {
        AuthenticationProvider authenticator = JalterenCore.getAuthenticator();
        String userId = authenticator == null ? null : authenticator.getUserId();
        return userId != null ? userId : "";
    }

    /** Records one event of the given type for the current user. */
    public void reportEvent(final int type) {
        final String userId = currentUserId();
        start().adapter.executor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("data", String.valueOf(type));
                values.put("userid", userId);
                adapter.databaseHelper.getWritableDatabase().insert("Events", null, values);
            }
        });
    }

    /** True once the current user has saved a community profile. */
    public boolean hasProfile() {
        return profilePreferences.contains(currentUserId() + KEY_NAME);
    }

    public ICancellable getCurrentUserProfileAsync(final IProfileLoadedListener listener) {
        return getLeaderboardAsync(new ILeaderboardLoadedListener() {
            @Override
            public void onResult(LeaderboardData data) {
                listener.onResult(data.getMe());
            }

            @Override
            public void onError(Error error) {
                listener.onError(error);
            }
        });
    }

    /** The community's leaderboard from the server: the top reporters, those around the user, and the user. */
    public ICancellable getLeaderboardAsync(final ILeaderboardLoadedListener listener) {
        return JalterenCore.invokeService("Mobile.Community.Leaderboard", new HashMap<String, Object>(), null,
                parsed(LeaderboardData.class, listener));
    }

    /** Saves the profile's name and avatar for the current user on the server and reports the saved profile back. */
    public void saveProfileAsync(final CommunityProfile profile, final IProfileSavedListener listener) {
        final String userId = currentUserId();
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("displayname", profile.getDisplayName());
        parameters.put("avatarid", profile.getAvatar());
        JalterenCore.invokeService("Mobile.Community.Profile", parameters, null, parsed(CommunityProfile.class,
                new IDataResponseListener<CommunityProfile>() {
                    @Override
                    public void onResult(CommunityProfile saved) {
                        profilePreferences.edit()
                                .putString(userId + KEY_NAME, saved.getDisplayName())
                                .putString(userId + KEY_AVATAR, saved.getAvatar())
                                .apply();
                        listener.onResult(saved);
                    }

                    @Override
                    public void onError(Error error) {
                        listener.onError(error);
                    }
                }));
    }

    /** The server's JSON answer read as the given type. */
    private static <T> IDataResponseListener<String> parsed(final Class<T> type, final IDataResponseListener<T> listener) {
        return new IDataResponseListener<String>() {
            @Override
            public void onResult(String body) {
                T value;
                try {
                    JsonObject json = new JsonParser().parse(body).getAsJsonObject();
                    // a refusal (e.g. no registered user) comes back as the server's error object
                    if (json.has("error")) {
                        listener.onError(new Error(json.getAsJsonObject("error").get("userMessage").getAsString()));
                        return;
                    }
                    value = new Gson().fromJson(json, type);
                } catch (RuntimeException e) {
                    logger.warn("Leaderboard answer unreadable", e);
                    listener.onError(new Error(e.toString()));
                    return;
                }
                listener.onResult(value);
            }

            @Override
            public void onError(Error error) {
                listener.onError(error);
            }
        };
    }

    public interface ILeaderboardLoadedListener extends IDataResponseListener<LeaderboardData> {
    }

    public interface IProfileLoadedListener extends IDataResponseListener<CommunityProfile> {
    }

    public interface IProfileSavedListener extends IDataResponseListener<CommunityProfile> {
    }
}
