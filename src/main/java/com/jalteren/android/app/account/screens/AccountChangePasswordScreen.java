/*
 * A dialog screen for changing the account password. onViewCreated sets the title, makes the
 * editor action on the confirm field submit the form and installs the validators. onSaveClick
 * validates all three fields, shows a wait dialog and sends the old and new passwords to
 * userManager. The listener only posts success or failure events on the bus, and the @Subscribe
 * handlers below update the screen: on failure they mark the old password and show a snackbar; on
 * success they show a quiet snackbar, post SignOutEvent and close the dialog.
 */
package com.jalteren.android.app.account.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.validators.AllEqualValidator;
import app.validators.MaxLengthValidator;
import app.validators.MinLengthValidator;
import app.validators.NotEmptyValidator;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalteren.sdk.Func;
import com.jalteren.sdk.UserManager;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.account.ui.AbstractAccountDialog;

import app.account.SignOutEvent;

import com.nispok.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import jalteren.android.ui.R;

public class AccountChangePasswordScreen extends AbstractAccountDialog {

    @BindView(R.id.old_password)
    public MaterialEditText oldPassword;

    @BindView(R.id.password)
    public MaterialEditText newPassword;

    @BindView(R.id.password_confirm)
    public MaterialEditText newPasswordConfirm;

    /**
     * The keyboard submit action on the confirm field follows the same save path as the button.
     */
    @Override
    public void onEditorSubmit(final TextView textView) {
        super.onEditorSubmit(textView);
        onSaveClick();
    }

    /**
     * Each field is cleared before validators are added, so a repeated onViewCreated does not
     * stack them; all three share the 6 to 256 length range.
     */
    public final void addValidators() {
        oldPassword.clearValidators();
        oldPassword.addValidator(new NotEmptyValidator(getString(R.string.account_validate_error_password_empty)));
        oldPassword.addValidator(new MinLengthValidator(6, getString(R.string.account_validate_error_password_range_below)));
        oldPassword.addValidator(new MaxLengthValidator(256, getString(R.string.account_validate_error_password_range_above)));

        newPassword.clearValidators();
        newPassword.addValidator(new NotEmptyValidator(getString(R.string.account_validate_error_password_empty)));
        newPassword.addValidator(new MinLengthValidator(6, getString(R.string.account_validate_error_password_range_below)));
        newPassword.addValidator(new MaxLengthValidator(256, getString(R.string.account_validate_error_password_range_above)));

        newPasswordConfirm.clearValidators();
        newPasswordConfirm.addValidator(new NotEmptyValidator(getString(R.string.account_validate_error_confirm_password_empty)));
        newPasswordConfirm.addValidator(new MinLengthValidator(6, getString(R.string.account_validate_error_password_range_below)));
        newPasswordConfirm.addValidator(new MaxLengthValidator(256, getString(R.string.account_validate_error_password_range_above)));
        // Matching compares untrimmed text, the same text that onSaveClick sends.
        newPasswordConfirm.addValidator(
                new AllEqualValidator(
                        getString(R.string.account_validate_error_passwords_dont_match),
                        new Func<String>() {
                            @Override
                            public String call() {
                                // These suppliers read the live text each time validation runs,
                                // not the text present when the validator was built.
                                return newPassword.getText().toString();
                            }
                        },
                        new Func<String>() {
                            @Override
                            public String call() {
                                return newPasswordConfirm.getText().toString();
                            }
                        }));
    }

    public final boolean validateAll() {
        // The && stops at the first field that fails, so later fields are not validated until
        // earlier ones pass.
        return (oldPassword.validate() && newPassword.validate() && newPasswordConfirm.validate());
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_account_screen_change_password;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.toolbar != null) {
            this.toolbar.setTitle(R.string.account_change_password);
        }
        this.newPasswordConfirm.setOnEditorActionListener(this.editorActionListener);
        this.addValidators();
    }

    @OnClick(R.id.account_save)
    public void onSaveClick() {
        if (!this.validateAll()) {
            return;
        }

        // The wait dialog is shown before the call, and each event handler closes it.
        this.reshowWaitDialog();

        final String oldPass = oldPassword.getText().toString();
        final String newPass = newPassword.getText().toString();

        // The confirm text is not sent; its validator has already required it to equal newPass.
        final UserManager.ChangePasswordOptions options = new UserManager.ChangePasswordOptions(oldPass, newPass);
        this.userManager.changePassword(options, new UserManager.ChangePasswordListener() {
            @Override
            public final void onError(final com.jalteren.sdk.Error error) {
                // The listener only posts events, so the failure and success handlers below do all
                // of the screen's updates.
                AccountChangePasswordScreen.this.eventBus.post(new ChangePasswordFailedEvent());
            }

            @Override
            public final void onResult(final Boolean result) {
                AccountChangePasswordScreen.this.eventBus.post(new ChangePasswordSuccessEvent());
            }
        });
    }

    @Override
    public void onSnackbarDismiss(final Snackbar snackbar) {
        super.onSnackbarDismiss(snackbar);
        // The match is made on the snackbar text, so only dismissing the success message closes
        // the dialog, while the failure message leaves it open for another try.
        if (snackbar.getText().equals(getString(R.string.account_change_password_success))) {
            dismiss();
        }
    }

    @Subscribe
    public void onChangePasswordFailedEvent(ChangePasswordFailedEvent e) {
        dismissWaitDialog();
        oldPassword.setError(getString(R.string.account_error_change_password_failed));
        makeSnackbar(R.string.account_error_change_password_failed);
    }

    @Subscribe
    public void onChangePasswordSuccessEvent(ChangePasswordSuccessEvent e) {
        makeSnackbarQuiet(R.string.account_change_password_success);
        dismissWaitDialog();
        // A successful change is followed by a sign-out event.
        eventBus.post(new SignOutEvent());
        dismiss();
    }

    /**
     * These are empty marker types; the bus delivers by class, so each handler receives only its
     * own event.
     */
    public final class ChangePasswordSuccessEvent {
    }

    public final class ChangePasswordFailedEvent {
    }
}
