/*
 * Lets the signed-in user change the account email address in a one-field preference screen,
 * validating each typed address and then submitting the change to connected services. As the user
 * edits, the field's validator calls checkEmail, which rejects malformed addresses at once or
 * sends an in-use lookup whose answer comes back through CheckEmailHandler into
 * validateEmailResponse. The save button runs saveChanges, which shows progress dialog 1 and sends
 * a change-contact request. ChangeEmailHandler closes that dialog, stores the new address in
 * UserPreferences on success and then finishes the activity. Both handlers are built once in
 * onCreate and reused for every request, holding the activity only weakly.
 */
package com.jalteren.lib.view.preferences;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsCustomOperation;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsOperationUtils;
import com.jalteren.lib.connectedservices.CsQuickOperation;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.connectedservices.DefaultJalterenXmlParser;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.StringUtils;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;

import java.util.Locale;

public final class AccountSettingsChangeEmailPreferenceActivity extends BasePreferenceActivity implements View.OnClickListener {
    private JalterenEditTextPreference  changeEmail;

    private static final String      PREFERENCE_CHANGE_EMAIL = "change_email";

    /**
     * Holds the change request currently in flight, so a repeated save can force-cancel it before
     * a new one starts.
     */
    private CsQuickOperation         changeEmailOperation;
    /**
     * The latest in-use lookup; each validation replaces it.
     */
    private CsCustomOperation        checkOperation;

    private CheckEmailHandler        checkEmailHandler;
    private ChangeEmailHandler       changeEmailHandler;

    private View                     navBackButton;
    private View                     saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_account_email);
        setContentView(R.layout.content_preferences_edit);

        checkEmailHandler = new CheckEmailHandler(this);
        changeEmailHandler = new ChangeEmailHandler(this);

        navBackButton = findViewById(R.id.settings_back_btn);
        navBackButton.setOnClickListener(this);
        TextView header = (TextView) findViewById(R.id.app_bar_header_text);
        header.setText(R.string.settings_account_title);

        saveButton = findViewById(R.id.settings_save_btn);
        saveButton.setOnClickListener(this);

        changeEmail = (JalterenEditTextPreference) findPreference(PREFERENCE_CHANGE_EMAIL);

        // Seeds the field with the stored address, so saving without edits compares equal and just
        // closes the screen.
        changeEmail.setDefaultValue(UserPreferences.getEmail());
        changeEmail.setShowAnimation(true);
        // Validation may finish asynchronously: checkEmail reports through changeEmail.onValidated
        // either at once or when the lookup response arrives.
        changeEmail.setValidator(new JalterenEditTextPreference.IValidator() {
            @Override
            public void validateInput(String input) {
                checkEmail(input);
            }
        });

        getListView().setBackgroundColor(Color.TRANSPARENT);
        getListView().setCacheColorHint(Color.TRANSPARENT);
        getListView().setBackgroundResource(R.drawable.application_background_dark);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAssistant.reportEvent(AnalyticsEvent.ACCOUNT_EMAIL_LOADED);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.settings_back_btn) {
            finish();
        } else if (id == R.id.settings_save_btn) {
            AnalyticsAssistant.reportEvent(AnalyticsEvent.ACCOUNT_EMAIL_ACTION);
            saveChanges();
        }
    }

    private void saveChanges() {
        boolean shouldFinish = true;

        String newEmail = changeEmail.getText().toLowerCase(Locale.ROOT);
        if (!newEmail.equalsIgnoreCase(UserPreferences.getEmail())) {

            // A changed address never closes the screen here; if it also fails the format check,
            // nothing is sent and the screen stays open.
            shouldFinish = false;

            if (StringUtils.isValidEmail(newEmail)) {
                // Dialog id 1 is dismissed by ChangeEmailHandler.onResponse for both success and
                // failure.
                DialogHelper.showDialog(this, 1);

                CsRequest request = new CsRequest(CsRequest.Type.UserChangeContact);
                request.setParameter("address", newEmail);
                // The handler is shared, so the old request is cancelled and the new address is
                // stored in the handler before the new request executes.
                CsOperationUtils.forceCancelOperation(changeEmailOperation);
                changeEmailHandler.setNewEmail(newEmail);
                changeEmailOperation = new CsCustomOperation(changeEmailHandler, new DefaultJalterenXmlParser());
                changeEmailOperation.execute(request);
            }
        }

        if (shouldFinish) {
            finish();
        }
    }

    /**
     * Runs on every validation; a format failure is reported without any network call.
     */
    private void checkEmail(String email) {
        if (!StringUtils.isValidEmail(email)) {
            changeEmail.onValidated(new JalterenEditTextPreference.IValidator.ValidationResult(false, R.string.error_email_not_valid));
        } else {
            CsRequest request = new CsRequest(CsRequest.Type.UserCheck);
            request.setParameter("email", email);
            request.setParameter("token", CsRequest.getTokenForResetPassword(email));
            // Cancels an unfinished earlier lookup so only the latest typed address is being
            // checked.
            if (checkOperation != null && !checkOperation.isComplete()) {
                checkOperation.cancel(true);
            }
            checkOperation = new CsCustomOperation(checkEmailHandler, "EmailInUse");
            checkOperation.execute(request);
        }
    }

    private void validateEmailResponse(String rawReponse) {
        // Boolean.parseBoolean gives true only for "true" in any case; any other text, including
        // null, counts as not in use and so marks the field valid.
        boolean isEmailInUse = Boolean.parseBoolean(rawReponse);
        changeEmail.onValidated(new JalterenEditTextPreference.IValidator.ValidationResult(!isEmailInUse, R.string.error_email_in_use));
    }

    /**
     * Keeps the address being saved between saveChanges and the response; the stored email is
     * updated even if the activity is already gone.
     */
    static final class ChangeEmailHandler extends CsQuickOperation.WeakReferenceQuickOpHandler<AccountSettingsChangeEmailPreferenceActivity> {
        String email;

        public ChangeEmailHandler(AccountSettingsChangeEmailPreferenceActivity reference) {
            super(reference);
        }

        public void setNewEmail(String newEmail) {
            email = newEmail;
        }

        @Override
        public void onResponse(CsEvent csEvent, String rawReponse) {
            DialogHelper.dismissDialog(1);

            AccountSettingsChangeEmailPreferenceActivity activity = getDispatcher();

            if (csEvent.EventStatus == CsEvent.Status.Success) {
                UserPreferences.setEmail(email);
                if (activity != null) {
                    activity.finish();
                }
            } else {
                AnalyticsAssistant.reportEvent(AnalyticsEvent.ACCOUNT_EMAIL_ERROR);
                if (activity != null) {
                    DialogHelper.showDialogForCsReason(activity, csEvent.csStatus.csReason);
                }
            }
        }
    }

    /**
     * Only successful lookups reach validateEmailResponse; failed ones leave the field's
     * validation state as it was.
     */
    static final class CheckEmailHandler extends CsQuickOperation.WeakReferenceQuickOpHandler<AccountSettingsChangeEmailPreferenceActivity> {

        public CheckEmailHandler(AccountSettingsChangeEmailPreferenceActivity reference) {
            super(reference);
        }

        @Override
        public void onResponse(CsEvent csEvent, String rawReponse) {
            if (csEvent.EventStatus == CsEvent.Status.Success) {
                AccountSettingsChangeEmailPreferenceActivity activity = getDispatcher();
                if (activity != null) {
                    activity.validateEmailResponse(rawReponse);
                }
            }
        }
    }
}
