/*
 * Connects the sign-in screen to its layout. The constructor finds the email, password,
 * create-account container and confirm views in the root, assigns them to the screen, and attaches
 * click listeners that call onSignInClick, onForgotPasswordClick, onFacebookLoginClick and
 * onCreateAccountClick. The four clickable views are also kept here so that unbind can remove
 * their listeners and clear every reference; after that, a second unbind throws.
 */
package com.jalteren.android.app.account.screens;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.android.app.account.AccountNameInputView;
import com.jalteren.android.app.account.AccountPasswordInputView;
import com.jalteren.android.app.ui.fragments.AppDialogFragment_ViewBinding;

import jalteren.android.ui.R;

public class AccountSignInScreen_ViewBinding extends AppDialogFragment_ViewBinding {
    public AccountSignInScreen target;
    public View confirmView;
    public View forgotPasswordView;
    public View facebookLoginView;
    public View createAccountView;

    /**
     * The base binding runs first. Every lookup here is a required one, so a layout that lacks any
     * of these ids fails during construction rather than later.
     */
    public AccountSignInScreen_ViewBinding(final AccountSignInScreen target, View source) {
        super(target, source);
        this.target = target;
        target.emailText = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailText'", AccountNameInputView.class);
        target.passwordText = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordText'", AccountPasswordInputView.class);
        target.accountCreateView = Utils.findRequiredView(source, R.id.account_create_container, "field 'accountCreateView'");

        // The confirm view is both the screen's confirm field, which the snackbar animations move,
        // and the sign-in click target.
        View view = Utils.findRequiredView(source, R.id.confirm, "field 'confirm' and method 'onSignInClick'");
        target.confirm = view;
        this.confirmView = view;
        // DebouncingOnClickListener drops clicks that arrive before its reset runs on the main
        // thread, so a quick double tap calls onSignInClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSignInClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.account_forgot_password, "method 'onForgotPasswordClick'");
        this.forgotPasswordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onForgotPasswordClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.facebook_log_in, "method 'onFacebookLoginClick'");
        this.facebookLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFacebookLoginClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.account_create, "method 'onCreateAccountClick'");
        this.createAccountView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCreateAccountClick();
            }
        });
    }

    /**
     * Clears this binding's target first so that a repeated call reaches the exception. It then
     * drops the screen's view fields and the four listeners, and calls the base unbind last.
     */
    @Override
    public void unbind() {
        AccountSignInScreen target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.emailText = null;
            target.passwordText = null;
            target.accountCreateView = null;
            target.confirm = null;
            this.confirmView.setOnClickListener(null);
            this.confirmView = null;
            this.forgotPasswordView.setOnClickListener(null);
            this.forgotPasswordView = null;
            this.facebookLoginView.setOnClickListener(null);
            this.facebookLoginView = null;
            this.createAccountView.setOnClickListener(null);
            this.createAccountView = null;
            super.unbind();
        }
    }
}
