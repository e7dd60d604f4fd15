package app.account.ui;

/**
 * Assigns the LeaderboardManager to the sign-up screen's leaderboardManager field.
 */
public final class AccountSignUpScreenMembersInjector {
  public static void injectLeaderboardManager(
      com.jalteren.android.app.account.screens.AccountSignUpScreen instance,
      app.leaderboard.LeaderboardManager leaderboardManager) {
    instance.leaderboardManager = leaderboardManager;
  }
}
