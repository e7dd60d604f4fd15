/*
 * Provides the avatar service, the leaderboard service, and the LeaderboardManager that combines
 * the leaderboard service with user, cache, Listener and preference inputs.
 */
package app.di;

import android.content.Context;

import com.jalteren.sdk.UserManager;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.tools.leaderboard.AvatarService;
import com.jalteren.sdk.tools.leaderboard.LeaderboardService;

import app.leaderboard.LeaderboardManager;
import app.model.Listener;
import app.ui.settings.MapPreferences;

import javax.inject.Named;
import javax.inject.Singleton;

public class SocialModule {
    @Singleton
    public AvatarService provideAvatarService(Context context) {
        return new AvatarService(context);
    }

    /**
     * Takes the ICacheManager named Community and the MapPreferences named local; the
     * LeaderboardService and UserManager arguments are unqualified.
     */
    @Singleton
    public LeaderboardManager provideLeaderboardCore(UserManager userManager, LeaderboardService leaderboardService,
                                                     @Named("Community") ICacheManager communityCache,
                                                     Listener core, @Named("local") MapPreferences localSource) {
        return new LeaderboardManager(userManager, leaderboardService, communityCache, core, localSource);
    }

    @Singleton
    public LeaderboardService provideLeaderboardService(Context context) {
        // The value handed out is whatever start() returns on the instance that getInstance gives
        // for this Context.
        return LeaderboardService.getInstance(context).start();
    }
}
