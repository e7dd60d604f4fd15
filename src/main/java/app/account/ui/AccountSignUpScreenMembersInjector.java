package app.account.ui;

/**
 * Assigns the LeaderboardManager to the sign-up screen's accountSession field.
 */
public final class AccountSignUpScreenMembersInjector {
  public static void injectAccountSession(
      com.jalteren.android.app.account.screens.AccountSignUpScreen instance,
      app.leaderboard.LeaderboardManager accountSession) {
    instance.accountSession = accountSession;
  }
}
