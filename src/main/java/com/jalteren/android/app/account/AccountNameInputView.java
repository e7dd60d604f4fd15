/*
 * An email input field that fills itself in when it is built: it injects its dependencies,
 * registers on the event bus, then either restores a recent email saved in remote preferences or,
 * if there is none, asks AccountsRequester for device accounts. Loaded accounts fill the field
 * through accountsCallback. If the query needs a permission, the field requests it once the view
 * is visible or attached, and a later PermissionResult with code 1024 and every permission granted
 * runs the query again. saveRecentEmail stores the trimmed text only when it matches an email
 * pattern, so restoreRecentEmail can find it next time.
 */
package com.jalteren.android.app.account;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;

import com.jalteren.android.app.permissions.Rationale;
import com.jalteren.android.app.ui.widget.SoftKeyboardMaterialEditText;

import androidx.appcompat.app.AppCompatActivity;

import app.mobile.client.core.account.AccountsRequester;
import app.di.AppComponentHolder;
import app.model.Listener;
import app.permission.PermissionHelper;
import app.permission.PermissionResult;
import app.ui.settings.MapPreferences;

import com.squareup.otto.Subscribe;

import jalteren.android.ui.R;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class AccountNameInputView extends SoftKeyboardMaterialEditText {

    @Inject
    public Listener eventBus;

    @Inject
    @Named("remote")
    public MapPreferences remoteStorage;

    /**
     * Both account queries use this callback: the first from restoreRecentEmail and the retry
     * after a permission grant.
     */
    public final AccountsRequester.Callback accountsCallback = new AccountsRequester.Callback() {
        @Override
        public void onAccountsLoaded(List<String> accounts) {
            setFirstAccount(accounts);
        }

        @Override
        public void onPermissionRequired() {
            requestAccountsWhenVisible();
        }
    };

    public AccountNameInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * A view's context can be a wrapper around the activity, so this walks down the base contexts
     * until it reaches an AppCompatActivity, and returns null if the chain ends without one.
     */
    private AppCompatActivity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof AppCompatActivity) {
                return (AppCompatActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public final void setFirstAccount(final List<String> accounts) {
        if (accounts != null && !accounts.isEmpty()) {
            this.setText(accounts.get(0));
        }
    }

    /**
     * If the window is not visible, the request is held back with a one-shot attach listener
     * instead of being made now.
     */
    public final void requestAccountsWhenVisible() {
        if (this.getWindowVisibility() == View.VISIBLE) {
            this.requestAccountsPermission();
        } else {
            // defer the permission request until the view is attached
            this.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                public void onViewAttachedToWindow(View v) {
                    // The listener removes itself before requesting, so a later re-attach does not
                    // ask again.
                    removeOnAttachStateChangeListener(this);
                    requestAccountsPermission();
                }

                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    public final void initialize() {
        // In layout previews the method stops here, so injection, bus registration and preference
        // reads happen only in the running app.
        if (this.isInEditMode()) {
            return;
        }

        // Injection must come first because register uses eventBus and restoreRecentEmail uses
        // remoteStorage.
        AppComponentHolder.INSTANCE.main().inject(this);

        this.eventBus.register(this);
        this.restoreRecentEmail();
    }

    public final void requestAccountsPermission() {
        final AppCompatActivity activity = this.getActivity();
        final String[] permissions = PermissionHelper.ACCOUNTS_PERMISSIONS;
        final Rationale.Builder builder = new Rationale.Builder(this.getContext());
        builder.setMessage(R.string.permission_rationale_get_accounts);
        // Request code 1024 must match the code checked in onRequestPermissionsResult, or the
        // grant will never start the account query.
        PermissionHelper.requestIfNeeded(activity, permissions, 1024, builder.build());
    }

    /**
     * With a saved email and an empty field, the saved email is set; with no saved email and an
     * empty field, accounts are queried; text already in the field is never replaced here.
     */
    public final void restoreRecentEmail() {
        final String recentEmail = this.remoteStorage.getString("_recent_email");
        final String currentText = this.getText().toString();
        if (TextUtils.isEmpty(recentEmail)) {
            if (TextUtils.isEmpty(currentText)) {
                AccountsRequester.requestAccounts(this.getContext(), this.accountsCallback);
            }
        } else {
            if (TextUtils.isEmpty(currentText)) {
                this.setText(recentEmail);
            }
        }
    }


    public void saveRecentEmail() {
        final String emailAddress = this.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
            return;
        }
        this.remoteStorage.putStringPref("_recent_email", emailAddress);
    }

    @Subscribe
    public void onRequestPermissionsResult(final PermissionResult result) {
        // Results for other request codes, or with only some permissions granted, are ignored.
        if (result.getRequestCode() == 1024 && result.isAllGranted()) {
            AccountsRequester.requestAccounts(this.getContext(), this.accountsCallback);
        }
    }

}
