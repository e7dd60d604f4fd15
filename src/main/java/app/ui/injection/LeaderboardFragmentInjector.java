package app.ui.injection;

import com.jalteren.android.app.ui.fragments.LeaderboardFragment;

import app.leaderboard.LeaderboardManager;
import app.usercount.UserCountFetcher;
import app.util.CancellableRegistry;

/**
 * Each method sets the field assigned in its body: injectPrefs sets leaderboardService,
 * injectEventBus sets leaderboardLoader, and injectCache sets locationRequester.
 */
public final class LeaderboardFragmentInjector {
    public static void injectPrefs(LeaderboardFragment instance, LeaderboardManager leaderboardService) {
        instance.leaderboardService = leaderboardService;
    }

    public static void injectEventBus(LeaderboardFragment instance, CancellableRegistry leaderboardLoader) {
        instance.leaderboardLoader = leaderboardLoader;
    }

    public static void injectCache(LeaderboardFragment instance, UserCountFetcher locationRequester) {
        instance.locationRequester = locationRequester;
    }
}
