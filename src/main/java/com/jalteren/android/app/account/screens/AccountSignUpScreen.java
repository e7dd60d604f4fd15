/*
 * A dialog screen that creates an account from an email and password, which can be prefilled with
 * what was typed on the sign-in screen. Confirm validates the input, shows the wait dialog and
 * sends a UserManager update that carries the new sign-in name and password. The listener posts
 * SignUpSuccessEvent or SignUpFailedEvent on eventBus. The @Subscribe handlers close the wait
 * dialog and record analytics, then either show the error or post AccountSignInEvent and close the
 * screen.
 */
package com.jalteren.android.app.account.screens;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalteren.android.app.account.AccountNameInputView;
import com.jalteren.android.app.account.AccountPasswordInputView;
import com.jalteren.android.app.analytics.events.AccountAnalyticsEvent;
import com.jalteren.sdk.UserManager;
import com.jalteren.sdk.ui.util.CompatUtils;

import app.account.AccountSignInEvent;
import app.account.ui.AbstractAccountDialog;
import app.analytics.CompositeAnalyticsTracker;
import app.di.AppComponentHolder;
import app.leaderboard.LeaderboardManager;

import jalteren.android.ui.R;

import javax.inject.Inject;

public class AccountSignUpScreen extends AbstractAccountDialog {
    /**
     * Filled by the inject call in onViewCreated; used only on success to call
     * setShowFrueExplicit(true).
     */
    @Inject public LeaderboardManager leaderboardManager;
    @BindView(R.id.confirm) public View confirm;
    @BindView(R.id.email) public AccountNameInputView emailText;
    @BindView(R.id.password) public AccountPasswordInputView passwordText;

    @Override
    public void onEditorSubmit(TextView v) {
        super.onEditorSubmit(v);
        onConfirmClick();
    }

    /**
     * Trims the email and writes it back so that validation and onConfirmClick read the same text;
     * the password is checked only when the email passes.
     */
    public final boolean validateInputs() {
        String email = this.emailText.getText().toString().trim();
        this.emailText.setText(email);
        return this.emailText.validate() && this.passwordText.validatePassword();

    }

    /**
     * Creates the account through userManager.update, with options that carry the email as sign-in
     * name and the password. An onResult of false posts SignUpFailedEvent(8), which
     * getErrorMessage maps to the generic message because only 131176 has its own text. onError
     * passes the error's id through the same mapping.
     */
    @OnClick({R.id.confirm})
    public void onConfirmClick() {
        if (validateInputs()) {
            this.reshowWaitDialog();
            final String email = this.emailText.getText().toString();
            String password = this.passwordText.getPasswordEditText().getText().toString();
            UserManager.UserUpdateOptions options = new UserManager.UserUpdateOptions();
            options.setSignInName(email);

            options.setPassword(password);
            this.emailText.saveRecentEmail();

            this.userManager.update(options, new UserManager.UserUpdateListener() {
                @Override
                public void onResult(Boolean aBoolean) {
                    if (aBoolean) {
                        eventBus.post(new SignUpSuccessEvent(email));
                    } else {
                        eventBus.post(new SignUpFailedEvent(8));
                    }
                }

                @Override
                public final void onError(com.jalteren.sdk.Error error) {
                    eventBus.post(new SignUpFailedEvent(error.getErrorId()));
                }
            });

        }
    }

    /**
     * Raises the keyboard for the email field each time the screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        CompatUtils.changeKeyboardVisibility(this.getActivity(), this.emailText, true);
    }

    public final int getErrorMessage(int errorCode) {
        switch (errorCode) {
            // error id reported when the sign-in name is already taken
            case 131176:
                return R.string.account_error_sign_up_failed_already_exists;
            default:
                return R.string.account_error_sign_up_failed_generic;
        }
    }

    @com.squareup.otto.Subscribe
    public void onSignUpFailedEvent(SignUpFailedEvent evt) {
        this.dismissWaitDialog();
        this.emailText.setError(this.getString(this.getErrorMessage(evt.errorCode)));
        this.makeSnackbar(this.getErrorMessage(evt.errorCode));
        CompositeAnalyticsTracker tracker = CompositeAnalyticsTracker.getInstance();
        AccountAnalyticsEvent event = AccountAnalyticsEvent.signUp();
        event.setSuccess(false);
        tracker.track(event);
    }

    @com.squareup.otto.Subscribe
    public void onSignUpSuccessEvent(SignUpSuccessEvent evt) {
        this.dismissWaitDialog();
        this.leaderboardManager.setShowFrueExplicit(true);
        this.eventBus.post(new AccountSignInEvent(evt.email, true));
        CompositeAnalyticsTracker tracker = CompositeAnalyticsTracker.getInstance();
        AccountAnalyticsEvent event = AccountAnalyticsEvent.signUp();
        event.setSuccess(true);
        tracker.track(event);
        this.dismiss();
    }

    @Override
    public void onSnackbarDismiss(com.nispok.snackbar.Snackbar snackbar) {
        super.onSnackbarDismiss(snackbar);
        if (!this.isFragmentInactive()) {
            if (isPhone) {
                confirm.animate().setInterpolator(AnimationUtils.loadInterpolator(this.getActivity(), R.interpolator.sb__decelerate_cubic)).translationY(0.0F).start();
            }

        }
    }

    @Override
    public void onSnackbarShow(com.nispok.snackbar.Snackbar snackbar) {
        super.onSnackbarShow(snackbar);
        if (!this.isFragmentInactive()) {
            if (isPhone) {
                confirm.animate().setInterpolator(AnimationUtils.loadInterpolator(this.getActivity(), R.interpolator.sb__decelerate_cubic)).translationY((float) (-snackbar.getHeight())).start();
            }

        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        AppComponentHolder.INSTANCE.main().inject(this);
        if (this.toolbar != null) {
            this.toolbar.setTitle(R.string.account_create);
        }

        if (this.getArguments() != null) {
            String email = this.getArguments().getString(AbstractAccountDialog.SIGN_IN_NAME_KEY);
            String password = this.getArguments().getString(AbstractAccountDialog.PASSWORD_KEY);
            this.emailText.setText(email);
            this.passwordText.getPasswordEditText().setText(password);
        }

        if (this.userManager.isSignedIn()) {
            this.dismissWaitDialog();
            this.dismiss();
        } else {
            this.emailText.setValidateOnFocusLost(true);
            this.passwordText.getPasswordEditText().setOnEditorActionListener(this.editorActionListener);
            this.addEmailValidators(this.emailText);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_account_screen_sign_up;
    }

    /**
     * The email captured when confirm was pressed; it is passed on in AccountSignInEvent.
     */
    public static final class SignUpSuccessEvent {
        public final String email;

        public SignUpSuccessEvent(String email) {
            this.email = email;
        }
    }

    /**
     * Either the error id from UserManager or 8 for a false update result; getErrorMessage turns
     * it into a string resource.
     */
    public static final class SignUpFailedEvent {
        public final int errorCode;

        public SignUpFailedEvent(int errorCode) {
            this.errorCode = errorCode;
        }
    }
}
