package app.ui.injection;

import com.jalteren.android.app.ui.fragments.LeaderboardFragment;

import app.leaderboard.LeaderboardManager;
import app.usercount.UserCountFetcher;
import app.util.CancellableRegistry;

public final class LeaderboardFragmentInjector {
    public static void injectLeaderboardService(LeaderboardFragment instance, LeaderboardManager leaderboardService) {
        instance.leaderboardService = leaderboardService;
    }

    public static void injectLeaderboardLoader(LeaderboardFragment instance, CancellableRegistry leaderboardLoader) {
        instance.leaderboardLoader = leaderboardLoader;
    }

    public static void injectLocationRequester(LeaderboardFragment instance, UserCountFetcher locationRequester) {
        instance.locationRequester = locationRequester;
    }
}
