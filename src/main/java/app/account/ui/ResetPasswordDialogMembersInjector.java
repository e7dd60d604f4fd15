/*
 * Stores the given event bus listener in the reset-password dialog's eventBus field by plain field
 * assignment.
 */
package app.account.ui;

public final class ResetPasswordDialogMembersInjector {
  public static void injectEventBus(
      com.jalteren.android.app.account.screens.AccountSignInScreen.AccountResetPasswordDialog instance,
      app.model.Listener eventBus) {
    instance.eventBus = eventBus;
  }
}
