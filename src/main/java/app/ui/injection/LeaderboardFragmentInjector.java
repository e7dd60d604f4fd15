/*
 * Static setters for LeaderboardFragment, each writing its argument straight into the matching
 * public field of the given fragment. Each call is independent of the others, overwrites any
 * earlier value and checks nothing for null.
 */
package app.ui.injection;

import com.jalteren.android.app.ui.fragments.LeaderboardFragment;

import app.leaderboard.LeaderboardManager;
import app.usercount.UserCountFetcher;
import app.util.CancellableRegistry;

public final class LeaderboardFragmentInjector {
    public static void injectLeaderboardService(LeaderboardFragment instance, LeaderboardManager leaderboardService) {
        instance.leaderboardService = leaderboardService;
    }

    public static void injectCancellableRegistry(LeaderboardFragment instance, CancellableRegistry cancellableRegistry) {
        instance.cancellableRegistry = cancellableRegistry;
    }

    public static void injectUserCountFetcher(LeaderboardFragment instance, UserCountFetcher userCountFetcher) {
        instance.userCountFetcher = userCountFetcher;
    }
}
