package app.ui.injection;

import com.jalteren.android.app.ui.fragments.CommunityProfileFragment;

import app.leaderboard.LeaderboardManager;

public final class CommunityProfileFragmentInjector {
    /**
     * Stores the LeaderboardManager as profileRepository, exactly as given, with no checks.
     */
    public static void injectProfileRepository(CommunityProfileFragment communityProfileFragment, LeaderboardManager instance) {
        communityProfileFragment.profileRepository = instance;
    }
}
