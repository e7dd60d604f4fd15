/*
 * Binds and releases the email field of the sign-in screen's reset-password dialog. The
 * constructor finds the required email view in the given root and stores it on the dialog as a
 * MaterialEditText. unbind clears the binding's target first, so a second call throws, and then
 * clears the field.
 */
package com.jalteren.android.app.account.screens;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rengwuxian.materialedittext.MaterialEditText;

import jalteren.android.ui.R;

public final class AccountSignInScreen$AccountResetPasswordDialog_ViewBinding implements Unbinder {
    public AccountSignInScreen.AccountResetPasswordDialog target;

    public AccountSignInScreen$AccountResetPasswordDialog_ViewBinding(AccountSignInScreen.AccountResetPasswordDialog target, View source) {
        this.target = target;
        target.emailField = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailField'", MaterialEditText.class);
    }

    @Override
    public void unbind() {
        AccountSignInScreen.AccountResetPasswordDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.emailField = null;
        }
    }
}
