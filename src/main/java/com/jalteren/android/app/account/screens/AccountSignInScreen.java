/*
 * A dialog screen that signs a user in by email and password or through Facebook, and from which
 * the user can request a password reset or move to the sign-up screen. Every outcome travels on
 * eventBus. The UserManager and FacebookLoginManager callbacks post the small event objects
 * declared at the bottom. The @Subscribe handlers here close the wait dialog, show a snackbar or a
 * field error and record an analytics event; on success they also post AccountSignInEvent and
 * close the screen. The nested reset dialog only collects an email and posts ResetPasswordRequest,
 * and this screen turns that into the UserManager call.
 */
package com.jalteren.android.app.account.screens;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalteren.android.app.account.AccountNameInputView;
import com.jalteren.android.app.account.AccountPasswordInputView;
import com.jalteren.android.app.analytics.events.AccountAnalyticsEvent;
import com.jalteren.sdk.UserManager;
import com.jalteren.sdk.authentication.Account;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.account.AccountSignInEvent;
import app.account.ui.AbstractAccountDialog;
import app.analytics.CompositeAnalyticsTracker;
import app.model.Listener;
import app.di.AppComponentHolder;
import app.util.FacebookLoginManager;
import app.validators.EmailValidator;
import app.validators.MaxLengthValidator;
import app.validators.NotEmptyValidator;

import jalteren.android.ui.R;

import javax.inject.Inject;

public class AccountSignInScreen extends AbstractAccountDialog {
    /**
     * Assigned by the inject call in onViewCreated; both onFacebookLoginClick and onActivityResult
     * dereference it.
     */
    @Inject
    public FacebookLoginManager facebookLoginManager;
    @BindView(R.id.confirm)
    public View confirm;
    @BindView(R.id.email)
    public AccountNameInputView emailText;
    @BindView(R.id.password)
    public AccountPasswordInputView passwordText;
    @BindView(R.id.account_create_container)
    public View accountCreateView;
    /**
     * Fragment tag for the reset dialog, taken from the nested class's simple name
     * ("AccountResetPasswordDialog"); onForgotPasswordClick uses it to find an existing instance.
     */
    public static final String resetDialogTag = AccountResetPasswordDialog.class.getSimpleName();

    /**
     * Opens the screen with its argument bundle. onViewCreated reads "_show_sign_up_link" back
     * with a default of true, so the create-account container is only changed when false was
     * passed.
     */
    public static void show(FragmentActivity fragmentActivity, boolean showSignUpLink) {
        Bundle args = new Bundle();
        args.putBoolean("_show_sign_up_link", showSignUpLink);
        AbstractAccountDialog.showDialogWithArgs(fragmentActivity, AccountSignInScreen.class, args);
    }

    /**
     * Runs the base class's editor handling, then follows the same path as the confirm button,
     * including its validation.
     */
    @Override
    public void onEditorSubmit(TextView v) {
        super.onEditorSubmit(v);
        this.onSignInClick();
    }

    /**
     * Clears existing validators first so that repeated calls do not stack duplicates. It then
     * adds the empty, format and 256-character checks in that order, each with its own message.
     */
    public final void initEmailValidators() {
        this.emailText.clearValidators();
        this.emailText.addValidator(new NotEmptyValidator(this.getString(R.string.account_validate_error_email_empty)));
        this.emailText.addValidator(new EmailValidator(this.getString(R.string.account_validate_error_email_format)));
        this.emailText.addValidator(new MaxLengthValidator(256, this.getString(R.string.account_validate_error_email_range_above)));
    }

    public final boolean validateInputs() {
        String email = this.emailText.getText().toString().trim();
        this.emailText.setText(email);
        return this.emailText.validate() && this.passwordText.validatePassword();
    }


    /**
     * Gives the Facebook manager the first chance at the result; the result goes to the base class
     * only when the manager returns false.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!this.facebookLoginManager.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Carries whatever is typed at that moment, even if it is invalid, into the sign-up screen's
     * arguments. AccountSignUpScreen.onViewCreated reads the same two keys to prefill its fields.
     * This screen then closes.
     */
    @OnClick({R.id.account_create})
    public void onCreateAccountClick() {
        Bundle args = new Bundle();
        args.putString(AbstractAccountDialog.SIGN_IN_NAME_KEY, this.emailText.getText().toString());
        args.putString(AbstractAccountDialog.PASSWORD_KEY, this.passwordText.getPasswordEditText().getText().toString());
        AbstractAccountDialog.showDialogWithArgs(this.getActivity(), AccountSignUpScreen.class, args);
        this.dismiss();
    }

    /**
     * Shows the wait dialog before the login starts; the outcome arrives later as a LoginResult on
     * the bus and is handled in onFacebookLoginResultEvent.
     */
    @OnClick({R.id.facebook_log_in})
    public void onFacebookLoginClick() {
        this.reshowWaitDialog();
        this.facebookLoginManager.logIn(this);
    }

    @com.squareup.otto.Subscribe
    public void onFacebookLoginResultEvent(final FacebookLoginManager.LoginResult result) {
        switch (result.status) {
            case SUCCESS:
                this.eventBus.post(new SignInSuccessEvent(this.userManager.getSignInName()));
                break;
            case CANCELLED:
                this.dismissWaitDialog();
                this.makeSnackbarQuiet(R.string.account_error_sign_in_cancelled);
                break;
            case ERROR:
                this.eventBus.post(new SignInFailedEvent(false));
        }

    }

    /**
     * Dismisses any DialogFragment already registered under resetDialogTag so that only one reset
     * dialog is on screen. It then shows a fresh dialog through a new transaction. The new dialog
     * is handed this screen's eventBus before show is called.
     */
    @OnClick({R.id.account_forgot_password})
    public void onForgotPasswordClick() {
        FragmentActivity activity = this.getActivity();
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment dialog = fm.findFragmentByTag(resetDialogTag);
        if (dialog != null && dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismiss();
        }

        FragmentTransaction ft = fm.beginTransaction();
        AccountResetPasswordDialog fragmentDialog = new AccountResetPasswordDialog();
        fragmentDialog.eventBus = this.eventBus;
        fragmentDialog.show(ft, resetDialogTag);
    }

    @com.squareup.otto.Subscribe
    public void onResetPasswordConfirmed(final ResetPasswordRequest evt) {
        this.reshowWaitDialog();
        UserManager.ResetPasswordOptions options = new UserManager.ResetPasswordOptions(evt.email);
        this.userManager.resetPassword(options, new UserManager.ResetPasswordListener() {

            @Override
            public void onResult(Boolean aBoolean) {
                AccountSignInScreen.this.eventBus.post(new ResetPasswordSuccessEvent());
            }

            @Override
            public void onError(com.jalteren.sdk.Error error) {
                AccountSignInScreen.this.eventBus.post(new ResetPasswordFailedEvent());
            }
        });

    }

    @com.squareup.otto.Subscribe
    public void onResetPasswordFailedEvent(ResetPasswordFailedEvent evt) {
        this.dismissWaitDialog();
        this.makeSnackbar(R.string.account_error_reset_password_failed);
        CompositeAnalyticsTracker tracker = CompositeAnalyticsTracker.getInstance();
        AccountAnalyticsEvent event = AccountAnalyticsEvent.resetPassword();
        event.setSuccess(false);
        tracker.track(event);

    }


    @com.squareup.otto.Subscribe
    public void onResetPasswordSuccessEvent(ResetPasswordSuccessEvent evt) {

        this.dismissWaitDialog();
        this.makeSnackbarQuiet(R.string.account_reset_password_confirmation);
        CompositeAnalyticsTracker tracker = CompositeAnalyticsTracker.getInstance();
        AccountAnalyticsEvent event = AccountAnalyticsEvent.resetPassword();
        event.setSuccess(true);
        tracker.track(event);

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Does nothing unless validateInputs passes. The email is read after validation, so it is the
     * trimmed text, and it is captured as final for the listener, which reports it in
     * SignInSuccessEvent. The recent email is saved before the request completes, so it is kept
     * even if sign-in fails.
     */
    @OnClick({R.id.confirm})
    public void onSignInClick() {
        if (this.validateInputs()) {
            this.reshowWaitDialog();
            final String email = this.emailText.getText().toString();
            String password = this.passwordText.getPasswordEditText().getText().toString();

            UserManager.UserSignInOptions options = new UserManager.UserSignInOptions(email, password);
            this.emailText.saveRecentEmail();
            this.userManager.signIn(options, new UserManager.UserSignInListener() {
                @Override
                public final void onResult(Account account) {
                    AccountSignInScreen.this.eventBus.post(new SignInSuccessEvent(email));
                }

                @Override
                public final void onError(com.jalteren.sdk.Error error) {
                    AccountSignInScreen.this.eventBus.post(new SignInFailedEvent(true));
                }
            });

        }
    }

    @com.squareup.otto.Subscribe
    public void onSignInFailedEvent(SignInFailedEvent evt) {
        this.dismissWaitDialog();
        if (evt.showError) {
            this.emailText.setError(this.getString(R.string.account_error_sign_in_failed));
        }

        this.makeSnackbar(R.string.account_error_sign_in_failed);
        CompositeAnalyticsTracker tracker = CompositeAnalyticsTracker.getInstance();
        AccountAnalyticsEvent event = AccountAnalyticsEvent.login();
        event.setSuccess(false);
        tracker.track(event);
    }

    @com.squareup.otto.Subscribe
    public void onSignInSuccessEvent(SignInSuccessEvent evt) {
        this.dismissWaitDialog();
        this.eventBus.post(new AccountSignInEvent(evt.email, false));
        CompositeAnalyticsTracker tracker = CompositeAnalyticsTracker.getInstance();
        AccountAnalyticsEvent event = AccountAnalyticsEvent.login();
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
        if (!this.isFragmentInactive() && snackbar != null) {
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
            this.toolbar.setTitle(R.string.account_sign_in);
        }

        if (this.userManager.isSignedIn()) {
            this.dismissWaitDialog();
            this.dismiss();
        }

        // Expects an argument bundle, as show supplies one. A missing key counts as true and
        // leaves the container as the layout has it.
        if (!this.getArguments().getBoolean("_show_sign_up_link", true)) {
            this.accountCreateView.setVisibility(8);
        }

        // Password errors are not raised when focus leaves the field; validatePassword checks the
        // password on submit. The shared editor listener is attached so that the keyboard action
        // can submit.
        this.passwordText.getPasswordEditText().setValidateOnFocusLost(false);
        this.passwordText.getPasswordEditText().setOnEditorActionListener(this.editorActionListener);
        this.initEmailValidators();
    }


    @Override
    public int getLayoutId() {
        return R.layout.view_account_screen_sign_in;
    }

    /**
     * Carries no data: the event type alone tells subscribers that the reset failed, and the next
     * class signals success.
     */
    public static final class ResetPasswordFailedEvent {
    }

    public static final class ResetPasswordSuccessEvent {
    }

    /**
     * Posted by the reset dialog with an email that has already passed its validators; consumed by
     * onResetPasswordConfirmed.
     */
    public static final class ResetPasswordRequest {
        public final String email;

        public ResetPasswordRequest(String email) {
            this.email = email;
        }
    }

    /**
     * true when the email path failed and false for a Facebook error; only true marks the email
     * field.
     */
    public static final class SignInFailedEvent {
        public final boolean showError;

        public SignInFailedEvent(boolean showError) {
            this.showError = showError;
        }
    }

    /**
     * The signed-in name: the typed email on the email path, userManager.getSignInName() on the
     * Facebook path.
     */
    public static final class SignInSuccessEvent {
        public final String email;

        public SignInSuccessEvent(String email) {
            this.email = email;
        }
    }

    /**
     * A password-reset dialog built as a MaterialDialog around a custom email view. It reaches the
     * sign-in screen only through eventBus, by posting a ResetPasswordRequest once the email
     * validates.
     */
    public static final class AccountResetPasswordDialog extends DialogFragment {
        @Inject
        public Listener eventBus;
        @BindView(R.id.email)
        public MaterialEditText emailField;

        @Override
        public void onStop() {
            super.onStop();
            this.eventBus.unregister(this);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(this.getActivity());
            // With autoDismiss off, pressing a button does not close the dialog on its own. A send
            // with an invalid email therefore leaves the dialog open with the error shown, and
            // only dismissDialog closes it.
            builder.autoDismiss(false);
            builder.title(R.string.account_reset_password_title);
            builder.customView(R.layout.view_account_screen_reset_password, false);
            builder.positiveText(R.string.account_reset_password_send);
            builder.negativeText(android.R.string.cancel);
            builder.callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                @Override
                public void onNegative(com.afollestad.materialdialogs.MaterialDialog dialog) {
                    AccountResetPasswordDialog.dismissFromCancel(AccountResetPasswordDialog.this, dialog);
                }

                @Override
                public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                    AccountResetPasswordDialog.submitFromEditor(AccountResetPasswordDialog.this, dialog);
                }
            });
            final com.afollestad.materialdialogs.MaterialDialog materialDialog = builder.build();
            // Binds emailField from the custom view; this must come before every use of emailField
            // below, which would be null otherwise.
            ButterKnife.bind(this, materialDialog.getCustomView());
            this.emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // 6 is EditorInfo.IME_ACTION_DONE
                    if ((actionId & 255) != 6) {
                        // Only the low byte of actionId is compared, so flag bits above it do not
                        // affect the match; any other action returns false and leaves the default
                        // handling in place.
                        return false;
                    } else {
                        submitFromEditor(AccountResetPasswordDialog.this, materialDialog);
                        return true;
                    }
                }
            });
            // Same three checks, in the same order and with the same messages, as
            // initEmailValidators on the sign-in screen.
            this.emailField.clearValidators();
            this.emailField.addValidator(new NotEmptyValidator(this.getString(R.string.account_validate_error_email_empty)));
            this.emailField.addValidator(new EmailValidator(this.getString(R.string.account_validate_error_email_format)));
            this.emailField.addValidator(new MaxLengthValidator(256, this.getString(R.string.account_validate_error_email_range_above)));
            return materialDialog;
        }

        /**
         * eventBus is registered only after the inject call, since register is called on the
         * injected field; onStop unregisters it.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            AppComponentHolder.INSTANCE.main().inject(this);
            this.eventBus.register(this);
        }

        /**
         * Static entry points used by the button callback and the editor listener; they forward to
         * the instance methods below.
         */
        public static void submitFromEditor(AccountResetPasswordDialog dialog, com.afollestad.materialdialogs.MaterialDialog materialDialog) {
            dialog.submitResetRequest(materialDialog);
        }

        public static void dismissFromCancel(AccountResetPasswordDialog dialog, com.afollestad.materialdialogs.MaterialDialog materialDialog) {
            dialog.dismissDialog(materialDialog);
        }

        /**
         * Hides the keyboard for the email field before closing the dialog, so the keyboard is not
         * left open once the dialog is gone.
         */
        public final void dismissDialog(com.afollestad.materialdialogs.MaterialDialog dialog) {
            CompatUtils.changeKeyboardVisibility(this.getActivity(), this.emailField, false);
            dialog.dismiss();
        }

        /**
         * If validation fails nothing is posted and the dialog stays open, because autoDismiss is
         * off. On success the request is posted before the dialog closes.
         */
        public final void submitResetRequest(com.afollestad.materialdialogs.MaterialDialog dialog) {
            if (this.emailField.validate()) {
                String email = this.emailField.getText().toString();
                this.eventBus.post(new AccountSignInScreen.ResetPasswordRequest(email));
                this.dismissDialog(dialog);
            }

        }
    }

}
