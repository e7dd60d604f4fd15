package app.ui.injection;

import com.jalteren.android.app.ui.fragments.LeaderboardFrueFragment;

import app.leaderboard.LeaderboardManager;

public final class LeaderboardFrueFragmentInjector {
    public static void injectProfileLoader(LeaderboardFrueFragment instance, LeaderboardManager profileLoader) {
        instance.profileLoader = profileLoader;
    }
}
