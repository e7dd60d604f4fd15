/*
 * Lets the user change the account password by entering the old and new passwords and saving
 * through the SDK user manager. Each field validates its own input against a minimum length of six
 * characters, and saveChanges revalidates both before calling userManager.changePassword with a
 * listener. A successful result closes progress dialog 1 and finishes the screen. An error is
 * turned into a CsStatus reason and shown through buildCustomErrorDialog.
 */
package com.jalteren.lib.view.preferences;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.UserManager;

@SuppressWarnings("deprecation")
public final class AccountSettingsChangePasswordPreferencesActivity extends BasePreferenceActivity implements View.OnClickListener {
    
    private JalterenEditTextPreference  oldPassword;
    private JalterenEditTextPreference  newPassword;

    private static final String      PREFERENCE_OLD_PASSWORD = "old_password";
    private static final String      PREFERENCE_NEW_PASSWORD = "new_password";

    /**
     * Handle of the running password change, cancelled before a new one starts so two requests are
     * never outstanding from this screen.
     */
    private ICancellable changePasswordOperation;

    private View                     navBackButton;
    private View                     saveButton;

    private UserManager              userManager;

    /**
     * The user manager is fetched in the constructor, so it is available before onCreate runs.
     */
    public AccountSettingsChangePasswordPreferencesActivity() {
        userManager = JalterenCore.getUserManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_account_password);
        setContentView(R.layout.content_preferences_edit);

        navBackButton = findViewById(R.id.settings_back_btn);
        navBackButton.setOnClickListener(this);

        saveButton = findViewById(R.id.settings_save_btn);
        saveButton.setOnClickListener(this);

        oldPassword = (JalterenEditTextPreference) findPreference(PREFERENCE_OLD_PASSWORD);
        newPassword = (JalterenEditTextPreference) findPreference(PREFERENCE_NEW_PASSWORD);

        oldPassword.setDefaulHint(R.string.settings_old_password_hint);
        // Each validator marks only its own field, passing that preference in as the caller.
        oldPassword.setValidator(new JalterenEditTextPreference.IValidator() {
            @Override
            public void validateInput(String input) {
                validatePassword(oldPassword, input);
            }
        });

        newPassword.setDefaulHint(R.string.settings_new_password_hint);
        newPassword.setValidator(new JalterenEditTextPreference.IValidator() {
            @Override
            public void validateInput(String input) {
                validatePassword(newPassword, input);
            }
        });

        TextView header = (TextView) findViewById(R.id.app_bar_header_text);
        header.setText(R.string.settings_account_title);

        getListView().setBackgroundColor(Color.TRANSPARENT);
        getListView().setCacheColorHint(Color.TRANSPARENT);
        
        getListView().setBackgroundResource(R.drawable.application_background_dark);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAssistant.reportEvent(AnalyticsEvent.ACCOUNT_PASSWORD_LOADED);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Open dialogs are closed before finishing so none outlives the activity.
        if (id == R.id.settings_back_btn) {
            // If has opened dialogs - close them all first
            DialogHelper.dismissDialog();

            finish();
        } else if (id == R.id.settings_save_btn) {
            saveChanges();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // If has opened dialogs - close them all first
        DialogHelper.dismissDialog();
    }

    private void saveChanges() {

        String oldPwd = oldPassword.getText();
        String newPwd = newPassword.getText();

        // Needs at least one non-empty field and both fields valid; because && short-circuits, a
        // failing old password stops the new one from being validated or re-marked. E.g. old
        // "secret1" and new "abc": old is marked valid, new is marked weak, nothing is sent; both
        // empty means nothing happens at all.
        if ((!TextUtils.isEmpty(oldPwd) || !TextUtils.isEmpty(newPwd))
                && validatePassword(oldPassword, oldPwd) && validatePassword(newPassword, newPwd)) {

            DialogHelper.showDialog(this, 1);

            if (changePasswordOperation != null) {
                changePasswordOperation.cancel();
            }
            
            changePasswordOperation = userManager.changePassword(
                    new UserManager.ChangePasswordOptions(oldPwd, newPwd),
                    new UserManager.ChangePasswordListener() {
                        @Override
                        public void onResult(Boolean success) {
                            DialogHelper.dismissDialog(1);
                            // Finishes whatever the Boolean result is; only onError shows a
                            // failure.
                            AccountSettingsChangePasswordPreferencesActivity.this.finish();
                        }
                        @Override
                        public void onError(com.jalteren.sdk.Error error) {
                            DialogHelper.dismissDialog(1);
                            // Wrapping the SDK error id and message in a CsStatus reuses the
                            // shared reason-to-text mapping in buildCustomErrorDialog.
                            buildCustomErrorDialog(new CsStatus(error.getErrorId(), error.getErrorMessage()).csReason);
                        }
                    });
            AnalyticsAssistant.reportEvent(AnalyticsEvent.ACCOUNT_PASSWORD_ACTION);
        }
    }

    /**
     * Applies the rule of non-empty and at least six characters ("abc12" fails, "abc123" passes),
     * marks the field through onValidated and returns the same verdict for saveChanges.
     */
    private boolean validatePassword(JalterenEditTextPreference caller, String password) {
        boolean valid = true;
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            caller.onValidated(new JalterenEditTextPreference.IValidator.ValidationResult(false, R.string.error_weak_password));
            valid = false;
        } else {
            caller.onValidated(new JalterenEditTextPreference.IValidator.ValidationResult(true));
        }
        return valid;
    }

    private void buildCustomErrorDialog(CsStatus.CsReason reason) {
        AnalyticsAssistant.reportEvent(AnalyticsEvent.ACCOUNT_PASSWORD_ERROR);

        // CsReason.UserAuthenticationFailed gets a change-password specific
        // title/message; other reasons use the generic ones
        String title;

        if (reason == CsStatus.CsReason.UserAuthenticationFailed) {
            title = getString(R.string.csreason_change_password_fail);
        } else {
            title = DialogHelper.resolveTitleForCsReason(this, reason);
        }

        String message = reason == CsStatus.CsReason.UserAuthenticationFailed ? getString(R.string.error_change_password)
                : DialogHelper.resolveMessageForCsReason(this, reason, -1);

        String okText = getString(R.string.button_text_ok);

        DialogHelper.showAlertDialog(this, null, title, message, okText);
    }
}
