package app.account.ui;

/**
 * Assigns the FacebookLoginManager to the sign-in screen's facebookLoginManager field.
 */
public final class AccountSignInScreenMembersInjector {
  public static void injectRouter(
      com.jalteren.android.app.account.screens.AccountSignInScreen instance,
      app.util.FacebookLoginManager router) {
    instance.facebookLoginManager = router;
  }
}
