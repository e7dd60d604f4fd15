package app.account.ui;

/**
 * Static setters that assign injected values straight to the screen's public fields, so those
 * fields must stay accessible here.
 */
public final class AccountDetailsMembersInjector {
  public static void injectViewModel(
      com.jalteren.android.app.account.screens.AccountDetailsScreen instance,
      app.leaderboard.LeaderboardManager viewModel) {
    instance.profileLoader = viewModel;
  }

  public static void injectRouter(
      com.jalteren.android.app.account.screens.AccountDetailsScreen instance,
      app.util.FacebookLoginManager router) {
    instance.facebookSession = router;
  }
}
