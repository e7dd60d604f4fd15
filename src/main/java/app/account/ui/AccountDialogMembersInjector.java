/*
 * Assigns a user manager directly to an account dialog's public userManager field.
 */
package app.account.ui;

public final class AccountDialogMembersInjector {
  public static void injectUserManager(
      app.account.ui.AbstractAccountDialog instance,
      com.jalteren.sdk.UserManager userManager) {
    instance.userManager = userManager;
  }
}
