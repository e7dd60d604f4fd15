/*
 * Static helpers that write a leaderboard manager and a login manager straight into an account
 * details screen's public fields, one field per method, with no null checks.
 */
package app.account.ui;

public final class AccountDetailsMembersInjector {
  public static void injectLeaderboardManager(
      com.jalteren.android.app.account.screens.AccountDetailsScreen instance,
      app.leaderboard.LeaderboardManager leaderboardManager) {
    instance.leaderboardManager = leaderboardManager;
  }

  public static void injectFacebookSession(
      com.jalteren.android.app.account.screens.AccountDetailsScreen instance,
      app.util.FacebookLoginManager facebookSession) {
    instance.facebookSession = facebookSession;
  }
}
