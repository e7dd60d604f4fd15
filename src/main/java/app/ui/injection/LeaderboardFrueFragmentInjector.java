/*
 * A single static setter writes the given LeaderboardManager into the fragment's
 * leaderboardManager field, with no null check.
 */
package app.ui.injection;

import com.jalteren.android.app.ui.fragments.LeaderboardFrueFragment;

import app.leaderboard.LeaderboardManager;

public final class LeaderboardFrueFragmentInjector {
    public static void injectLeaderboardManager(LeaderboardFrueFragment instance, LeaderboardManager leaderboardManager) {
        instance.leaderboardManager = leaderboardManager;
    }
}
