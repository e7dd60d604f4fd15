/*
 * Sets the sign-in screen's facebookLoginManager field to the given manager by direct assignment,
 * checking neither argument.
 */
package app.account.ui;

public final class AccountSignInScreenMembersInjector {
  public static void injectFacebookLoginManager(
      com.jalteren.android.app.account.screens.AccountSignInScreen instance,
      app.util.FacebookLoginManager facebookLoginManager) {
    instance.facebookLoginManager = facebookLoginManager;
  }
}
