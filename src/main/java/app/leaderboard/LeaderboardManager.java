/*
 * Loads the leaderboard and the user's community profile through LeaderboardService, caches the
 * leaderboard for one hour under the current user id and reports changes on the event bus. The
 * constructor registers with the bus. The @Subscribe methods then clear that cache entry on
 * sign-in and sign-out, and reset the first-run flag when its fragment is dismissed. saveProfile
 * updates the cached copy first and posts a local ProfileUpdateEvent, then posts another when the
 * remote save succeeds or fails. shouldShowFrue combines a stored preference with the sign-in and
 * profile state.
 */
package app.leaderboard;

import com.jalteren.android.app.ui.fragments.LeaderboardFrueFragment;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.UserManager;
import com.jalteren.sdk.authentication.AuthenticationProvider;
import com.jalteren.sdk.cache.ICacheItemExpirationPolicy;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.cache.expiration.AbsoluteTimeExpirationPolicy;
import com.jalteren.sdk.tools.leaderboard.CommunityProfile;
import com.jalteren.sdk.tools.leaderboard.LeaderboardData;
import com.jalteren.sdk.tools.leaderboard.LeaderboardService;

import app.account.AccountSignInEvent;
import app.account.SignOutEvent;
import app.model.IndexHolder;
import app.model.Listener;
import app.ui.settings.MapPreferences;

import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.UUID;

public class LeaderboardManager {
    public final UserManager userManager;
    public final LeaderboardService leaderboardService;
    public final ICacheManager cache;
    public final Listener eventBus;
    public final MapPreferences preferences;

    public LeaderboardManager(UserManager userManager, LeaderboardService leaderboardService,
                              ICacheManager cache, Listener eventBus,
                              MapPreferences preferences) {
        this.userManager = userManager;
        this.leaderboardService = leaderboardService;
        this.cache = cache;
        this.eventBus = eventBus;
        this.preferences = preferences;

        eventBus.register(this);
    }

    /**
     * The expiry is fixed at one hour after this call, so each cache add gets a fresh hour.
     */
    public static ICacheItemExpirationPolicy createOneHourPolicy() {
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, 1);
        return new AbsoluteTimeExpirationPolicy(calendar.getTime());
    }

    private String currentUpdateFrueKey() {
        return "leaderboard_frue_show_explicit";
    }

    /**
     * Falls back to a new random UUID when there is no authenticator or no user id; in that case
     * no two calls return the same key.
     */
    public final String currentUserId() {
        final AuthenticationProvider authenticator = JalterenCore.getAuthenticator();
        String userId = authenticator == null ? null : authenticator.getUserId();
        if (userId == null) {
            userId = UUID.randomUUID().toString();
        }
        return userId;
    }

    public void loadCurrentProfile(LeaderboardService.IProfileLoadedListener listener) {
        leaderboardService.getCurrentUserProfileAsync(listener);
    }

    public ICancellable loadLeaderboard(final LeaderboardService.ILeaderboardLoadedListener listener) {
        final String userId = currentUserId();
        // The instanceof test also rejects null and any non-leaderboard value stored under the
        // same key.
        final Object cached = cache.get(userId);
        if (cached != null && cached instanceof LeaderboardData) {
            // On a cache hit the listener is called synchronously and null is returned, since
            // there is no request to cancel.
            listener.onResult((LeaderboardData) cached);
            return null;
        }

        return leaderboardService.getLeaderboardAsync(new LeaderboardService.ILeaderboardLoadedListener() {
            @Override
            public void onResult(LeaderboardData result) {
                // The user id is read again when the result arrives, so the entry is stored under
                // whoever is current at that point.
                String userId = currentUserId();
                ICacheItemExpirationPolicy expirationPolicy = createOneHourPolicy();
                cache.add(userId, result, expirationPolicy);
                listener.onResult(result);
            }

            @Override
            public void onError(com.jalteren.sdk.Error error) {
                listener.onError(error);
            }
        });
    }

    public ICancellable refreshScore() {
        return leaderboardService.getLeaderboardAsync(new LeaderboardService.ILeaderboardLoadedListener() {
            @Override
            public void onResult(LeaderboardData result) {
                // The score is truncated to an int before posting, so 12.9 becomes 12; on error
                // nothing is posted.
                eventBus.post(new IndexHolder(Double.valueOf(result.getMe().getScore()).intValue()));
            }

            @Override
            public void onError(com.jalteren.sdk.Error error) {
            }
        });
    }

    public void saveProfile(final CommunityProfile communityProfile) {
        String userId = currentUserId();
        // Optimistic step: when a leaderboard is cached, every entry carrying the current user's
        // id gets the new name and avatar before the service responds.
        LeaderboardData cached = (LeaderboardData) cache.get(userId);
        if (cached != null) {
            for (CommunityProfile profile : cached.findProfilesByUserId(cached.getMe().getUserId())) {
                profile.setDisplayName(communityProfile.getDisplayName());
                profile.setAvatar(communityProfile.getAvatar());
            }
            ICacheItemExpirationPolicy expirationPolicy = createOneHourPolicy();
            cache.add(userId, cached, expirationPolicy);
            // The true flag marks this event as the local cache update; the service callbacks
            // below post false.
            eventBus.post(new ProfileUpdateEvent(communityProfile, true, false));
        }

        leaderboardService.saveProfileAsync(communityProfile, new LeaderboardService.IProfileSavedListener() {
            @Override
            public void onResult(CommunityProfile result) {
                eventBus.post(new ProfileUpdateEvent(result, false, true));
            }

            @Override
            public void onError(com.jalteren.sdk.Error error) {
                // On failure the requested profile is posted, not a copy from the server.
                eventBus.post(new ProfileUpdateEvent(communityProfile, false, false));
            }
        });
    }

    public void setShowFrueExplicit(boolean value) {
        preferences.putBooleanPref(currentUpdateFrueKey(), value);
    }

    /**
     * True when the explicit preference is set, or when a signed-in user has no leaderboard
     * profile yet; false otherwise.
     */
    public boolean shouldShowFrue() {
        boolean explicit = preferences.getBoolean(currentUpdateFrueKey(), false);
        if (explicit) {
            return true;
        }

        if (userManager.isSignedIn() && !leaderboardService.hasProfile()) {
            return true;
        }

        return false;
    }

    @Subscribe
    public void onLeaderboardFrueFinishedEvent(LeaderboardFrueFragment.DismissedEvent event) {
        // Dismissing the first-run fragment clears the explicit flag, so only the sign-in and
        // profile test remains.
        setShowFrueExplicit(false);
    }

    @Subscribe
    public void onUserSignOut(SignOutEvent event) {
        final String userId = currentUserId();
        // Evicts the cached leaderboard so the next load fetches fresh data after the sign-out.
        cache.remove(userId);
    }

    @Subscribe
    public void onUserSignedIn(AccountSignInEvent event) {
        final String userId = currentUserId();
        // Evicts the cached leaderboard so the next load fetches fresh data after the sign-in.
        cache.remove(userId);
    }

}
