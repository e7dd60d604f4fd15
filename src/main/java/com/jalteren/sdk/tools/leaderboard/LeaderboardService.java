package com.jalteren.sdk.tools.leaderboard;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.jalteren.sdk.Error;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.IDataResponseListener;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.authentication.AuthenticationProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * The user's community activity: events reported by type are stored per user in the events
 * database, the user's community profile (name, avatar) is kept in preferences, and the
 * leaderboard and profile are built from them. The score is the number of reported events.
 */
public class LeaderboardService {

    public static final Logger logger = LoggerFactory.getLogger(LeaderboardService.class);
    private static final String PREFERENCES = "leaderboard_profile";
    private static final String KEY_NAME = "_name";
    private static final String KEY_AVATAR = "_avatar";

    private static LeaderboardService instance;

    public final Context context;
    public final SharedPreferences profilePreferences;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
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
        return load(new Result<CommunityProfile>() {
            @Override
            public CommunityProfile build(CommunityProfile me) {
                return me;
            }
        }, listener);
    }

    public ICancellable getLeaderboardAsync(final ILeaderboardLoadedListener listener) {
        return load(new Result<LeaderboardData>() {
            @Override
            public LeaderboardData build(CommunityProfile me) {
                return new LeaderboardData(me.getActivities().clone(), Collections.singletonList(me),
                        Collections.singletonList(me), me);
            }
        }, listener);
    }

    /** Stores the profile's name and avatar for the current user and reports the profile back. */
    public void saveProfileAsync(final CommunityProfile profile, final IProfileSavedListener listener) {
        final String userId = currentUserId();
        profilePreferences.edit()
                .putString(userId + KEY_NAME, profile.getDisplayName())
                .putString(userId + KEY_AVATAR, profile.getAvatar())
                .apply();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(profile);
            }
        });
    }

    private interface Result<T> {
        T build(CommunityProfile me);
    }

    /** Reads the user's events on the store's thread and delivers the built result on the main thread. */
    private <T> ICancellable load(final Result<T> result, final IDataResponseListener<T> listener) {
        final String userId = currentUserId();
        final Future<?> future = start().adapter.executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    EventDataAdapter.Snapshot snapshot =
                            (EventDataAdapter.Snapshot) new UserSnapshotQuery(adapter, userId).call();
                    final T value = result.build(buildProfile(userId, snapshot));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(value);
                        }
                    });
                } catch (final Exception e) {
                    logger.warn("Leaderboard load failed", e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(new Error(e.toString()));
                        }
                    });
                }
            }
        });
        return new ICancellable() {
            @Override
            public void cancel() {
                future.cancel(false);
            }
        };
    }

    private CommunityProfile buildProfile(String userId, EventDataAdapter.Snapshot snapshot) {
        Map<Integer, Long> counts = new HashMap<Integer, Long>();
        long total = 0;
        if (snapshot != null) {
            for (String data : snapshot.data) {
                try {
                    int type = Integer.parseInt(data);
                    Long count = counts.get(type);
                    counts.put(type, count == null ? 1L : count + 1);
                    total++;
                } catch (NumberFormatException e) {
                    // not an event type
                }
            }
        }
        ActivityCollection activities = new ActivityCollection();
        for (Map.Entry<Integer, Long> entry : counts.entrySet()) {
            activities.add(new Activity(entry.getKey(), entry.getValue()));
        }
        UserDetails details = new UserDetails(userId,
                profilePreferences.getString(userId + KEY_NAME, ""),
                profilePreferences.getString(userId + KEY_AVATAR, ""), null, activities);
        return new CommunityProfile(details, new UserScore(1, total), JalterenCore.getAuthenticator());
    }

    public interface ILeaderboardLoadedListener extends IDataResponseListener<LeaderboardData> {
    }

    public interface IProfileLoadedListener extends IDataResponseListener<CommunityProfile> {
    }

    public interface IProfileSavedListener extends IDataResponseListener<CommunityProfile> {
    }
}
