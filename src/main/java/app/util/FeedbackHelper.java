/*
 * Prepares the support SDK for rating and feedback dialogs. The constructor injects userManager
 * and initializes the shared ZendeskConfig from app resources, so it has to run before either
 * dialog method. Each dialog first calls configureZendesk, which sets an anonymous identity from
 * the sign-in name and custom fields built from a fresh FeedbackConfig snapshot, and only then
 * builds the dialog. The static reminderPending flag is shared by all instances and limits the
 * reminder to one showing per process.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;

import app.di.AppComponentHolder;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.UserManager;
import com.zendesk.sdk.feedback.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.model.DeviceInfo;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.rating.ui.RateMyAppDialog;

import jalteren.android.ui.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class FeedbackHelper {
    /**
     * Starts true and is only ever cleared, so after the first showReminderDialog call in a
     * process, later calls return early.
     */
    public static volatile boolean reminderPending = true;

    public final String deviceType;

    @Inject
    public UserManager userManager;

    /**
     * Each constant carries the label that is sent as the trigger custom field.
     */
    public enum FeedbackTrigger {
        RATINGS_MANUAL("Rate Us In Settings"),
        RATINGS_REMINDER("Rate Us Reminder"),
        HELP_REQUEST("Help Request In Settings");

        public final String name;

        FeedbackTrigger(String name) {
            this.name = name;
        }
    }


    public FeedbackHelper(Context context) {
        AppComponentHolder.INSTANCE.main().inject(this);
        final Resources resources = context.getResources();

        // Zendesk integration
        deviceType = resources.getBoolean(R.bool.is_phone) ? "androidphone" : "androidtablet";
        final String zendeskUrl = resources.getString(R.string.zendesk_url);
        final String zendeskAppId = resources.getString(R.string.zendesk_app_id);
        final String zendeskClientId = resources.getString(R.string.zendesk_client_id);
        ZendeskConfig.INSTANCE.init(context, zendeskUrl, zendeskAppId, zendeskClientId);
        ZendeskConfig.INSTANCE.setDeviceLocale(resources.getConfiguration().locale);

    }

    public final void configureZendesk(FeedbackConfig feedbackConfig, FeedbackTrigger feedbackTrigger) {
        // Build the user identity
        final String signInName = userManager.getSignInName();
        // The sign-in name serves as both the email and the name of the identity.
        final Identity identity = new AnonymousIdentity.Builder().
                withEmailIdentifier(signInName).
                withNameIdentifier(signInName).
                build();
        ZendeskConfig.INSTANCE.setIdentity(identity);
        List<CustomField> customFields = buildCustomFields(feedbackConfig, feedbackTrigger);
        ZendeskConfig.INSTANCE.setCustomFields(customFields);
    }

    /**
     * Each entry pairs a fixed numeric field id with one value, and the list is rebuilt on every
     * call so it reflects the config and trigger given.
     */
    public final List<CustomField> buildCustomFields(FeedbackConfig feedbackConfig, FeedbackTrigger feedbackTrigger) {
        List<CustomField> customFields = new ArrayList<CustomField>();
        // Add custom fields
        customFields.add(new CustomField(23788287L, feedbackConfig.supportId));
        customFields.add(new CustomField(23788808L, feedbackConfig.appVersion));
        customFields.add(new CustomField(23812466L, feedbackConfig.deviceInfo));
        customFields.add(new CustomField(23391133L, deviceType));
        customFields.add(new CustomField(24336103L, feedbackTrigger.name));
        return customFields;
    }

    public void showRatingDialog(androidx.fragment.app.FragmentActivity activity) {
        FeedbackConfig feedbackConfig = new FeedbackConfig(activity);
        configureZendesk(feedbackConfig, FeedbackTrigger.RATINGS_MANUAL);

        new RateMyAppDialog.Builder(activity)
                .withAndroidStoreRatingButton()
                .withSendFeedbackButton(feedbackConfig)
                .withDontRemindMeAgainButton()
                .build()
                .showAlways(activity);
    }

    /**
     * Unlike showRatingDialog, this passes no feedback configuration to the send-feedback button
     * and shows the dialog with show rather than showAlways.
     */
    public void showReminderDialog(androidx.fragment.app.FragmentActivity activity) {
        if (!reminderPending) {
            return;
        }
        // Cleared before the dialog is built, so the reminder is not retried in this process even
        // if building or showing it throws.
        reminderPending = false;

        configureZendesk(new FeedbackConfig(activity), FeedbackTrigger.RATINGS_REMINDER);
        new RateMyAppDialog.Builder(activity)
                .withAndroidStoreRatingButton()
                .withSendFeedbackButton()
                .withDontRemindMeAgainButton()
                .build()
                .show(activity);
    }

    /**
     * An inner class, so it needs an enclosing FeedbackHelper; its values are read once in the
     * constructor and reused for the ticket text, the subject and the custom fields.
     */
    public class FeedbackConfig extends BaseZendeskFeedbackConfiguration {

        public final String supportId;
        public final String appVersion;
        public final String deviceInfo;
        @SuppressWarnings("FieldCanBeLocal")
        public final String appName;
        public final String deviceType;
        public final String NEWLINE = System.getProperty("line.separator");

        public FeedbackConfig(Context context) {
            Context applicationContext = context.getApplicationContext();
            supportId = JalterenCore.getSupportId();
            appVersion = JalterenCore.getConfiguration().getAppVersion();
            deviceInfo = (new DeviceInfo(applicationContext)).toString();
            appName = context.getResources().getString(com.zendesk.sdk.R.string.app_name);
            deviceType = context.getResources().getBoolean(R.bool.is_phone) ? "androidphone" : "androidtablet";
        }

        @Override
        public final String getAdditionalInfo() {
            // Produces a framed block with the support id, app version and device info, each on
            // its own line, using the platform line separator.
            return NEWLINE +
                    "-------------------------------------------" + NEWLINE +
                    "JALTEREN Support Id   = " + supportId + NEWLINE +
                    "JALTEREN App Version  = " + appVersion + NEWLINE +
                    "Device Information = " + deviceInfo + NEWLINE +
                    "-------------------------------------------";
        }

        @Override
        public final String getRequestSubject() {
            // Joins name, version and device type with dashes; for example, App at version 2.1 on
            // a phone gives App - 2.1 - androidphone.
            return appName + " - " + appVersion + " - " + deviceType;
        }

        @Override
        public final List<String> getTags() {
            return null;
        }
    }
}
