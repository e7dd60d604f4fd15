package app.ui.injection;

import com.jalteren.android.app.ui.fragments.LeaderboardFrueFragment;

import app.leaderboard.LeaderboardManager;

/**
 * injectPrefs assigns the LeaderboardManager to profileLoader.
 */
public final class LeaderboardFrueFragmentInjector {
    public static void injectPrefs(LeaderboardFrueFragment instance, LeaderboardManager profileLoader) {
        instance.profileLoader = profileLoader;
    }
}
