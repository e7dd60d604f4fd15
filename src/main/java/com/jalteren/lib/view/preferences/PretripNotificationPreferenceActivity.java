/*
 * An edit screen with one switch for all pre-trip notifications. onCreate shows progress dialog 1
 * and requests every notification grouped by custom route. The callback stores whether any alert
 * is enabled and checks the box to match. Save sends a change to the manager only when the box
 * differs from the stored flag, and the flag is written only when onOperationComplete reports
 * success. A failed load offers to try again or to close. finalValue carries the requested state
 * from saveChanges to onOperationComplete.
 */
package com.jalteren.lib.view.preferences;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.Toast;

import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.push.pretrip.notification.PreTripNotification;
import com.jalteren.lib.push.pretrip.notification.PreTripNotificationManager;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;

import java.util.List;

/**
 * Content activity to display pre-trip notification preferences
 */
public class PretripNotificationPreferenceActivity extends BasePreferenceActivity implements View.OnClickListener,
        PreTripNotificationManager.IGetNotificationsCallBack, PreTripNotificationManager.IPreTripCallBack {

    /**
     * Key of the checkbox in the preferences XML.
     */
    private static final String KEY_ENABLED = "pre_trip_enabled";

    private View navBackButton;
    private View saveButton;
    private CheckBoxPreference notificationEnabled;
    /**
     * The state requested by the last Save, persisted only after the manager reports success.
     */
    private boolean finalValue;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.addPreferencesFromResource(R.xml.preferences_pretrip_notification);
        this.setContentView(R.layout.content_preferences_edit);

        this.navBackButton = this.findViewById(R.id.settings_back_btn);
        this.navBackButton.setOnClickListener(this);
        this.saveButton = this.findViewById(R.id.settings_save_btn);
        this.saveButton.setOnClickListener(this);

        this.getListView().setBackgroundColor(Color.TRANSPARENT);
        this.getListView().setCacheColorHint(Color.TRANSPARENT);
        this.getListView().setBackgroundResource(R.drawable.application_background);

        this.notificationEnabled = (CheckBoxPreference) this.findPreference(KEY_ENABLED);
        // Starts unchecked until the load callback sets the real state.
        this.notificationEnabled.setChecked(false);
        if (this.notificationEnabled != null) {
            this.notificationEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(final Preference pref, final Object value) {
                    // Mirrors the new value onto the checkbox; returning true lets the change
                    // stand.
                    enableAlerts((Boolean) value);

                    return true;
                }
            });
        }
        // Dialog id 1 covers both the load and the save, and each completion callback dismisses
        // it.
        DialogHelper.showDialog(this, 1);
        // The result arrives in onGetAllNotificationsWithCustomRoutesComplete.
        PreTripNotificationManager.getInstance().getAllPreTripNotification(this);
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.settings_back_btn) {
            this.finish();
        } else if (id == R.id.settings_save_btn) {
            // analytics event
            AnalyticsAssistant.reportEvent(this.notificationEnabled.isChecked() ? AnalyticsEvent.SETTINGS_DEPARTURE_ALERTS_ON
                    : AnalyticsEvent.SETTINGS_DEPARTURE_ALERTS_OFF);

            // The event reflects the checkbox even when the state did not change.
            this.saveChanges();
        }
    }

    private void enableAlerts(final boolean enable) {
        this.notificationEnabled.setChecked(enable);
    }

    private void saveChanges() {
        this.finalValue = this.notificationEnabled.isChecked();
        // If nothing changed, the screen closes without a network call.
        if (this.finalValue == UserPreferences.isPreTripNotificationsEnabled()) {
            this.finish();
        } else {
            DialogHelper.showDialog(this, 1);
            // The target state is passed as it stands, and the completion arrives in
            // onOperationComplete.
            PreTripNotificationManager.getInstance().disableAllNotifications(this.finalValue, this);
        }
    }

    @Override
    public void onOperationComplete(final CsEvent event, final boolean success) {
        // On failure the screen stays open with the box still showing the new choice, so Save can
        // be pressed again.
        DialogHelper.dismissDialog(1);
        if (success) {
            UserPreferences.setPreTripNotificationsEnabled(this.finalValue);
            this.finish();
        } else {
            Toast.makeText(this, "Failed to save your changes", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Left empty because this screen only requests all notifications, not per-route ones.
     */
    @Override
    public void onGetNotificationsByCustomRouteComplete(final List<PreTripNotification> items, final CsEvent csEvent,
            final boolean success) {
    }

    @Override
    public void onGetAllNotificationsWithCustomRoutesComplete(final List<CustomRoute> items, final CsEvent csEvent,
            final boolean success) {
        // The first enabled alert on any route sets the flag to true, checks the box, and returns.
        // Each route with no enabled alert writes false. Example: route A with none enabled, then
        // route B with one enabled, writes false and then true. With no routes the stored flag is
        // left as it was.
        DialogHelper.dismissDialog(1);
        if (success) {
            for (final CustomRoute curent : items) {
                for (final PreTripNotification notification : curent.getAlerts()) {
                    if (notification.isEnabled()) {
                        UserPreferences.setPreTripNotificationsEnabled(true);
                        this.enableAlerts(true);
                        return;
                    }
                }
                UserPreferences.setPreTripNotificationsEnabled(false);
            }
        } else {
            this.buildRetryDialogForCsReason(csEvent.csStatus);
        }

        // Also reached after a failed load, where it shows the previously stored flag behind the
        // retry dialog.
        this.enableAlerts(UserPreferences.isPreTripNotificationsEnabled());
    }

    /**
     * The retry action fetches again without re-showing dialog 1; the other button closes the
     * screen.
     */
    private void buildRetryDialogForCsReason(final CsStatus status) {
        final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                PreTripNotificationManager.getInstance().getAllPreTripNotification(PretripNotificationPreferenceActivity.this);
                dialog.dismiss();
            }
        };

        final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                PretripNotificationPreferenceActivity.this.finish();
            }
        };

        final String okText = this.getString(R.string.button_text_try_again);
        final String cancelText = this.getString(R.string.button_text_done);

        // A null status is treated as a network error.
        DialogHelper.showDialogForCsReason(this, okText, okListener, cancelText, cancelListener,
                status == null ? CsStatus.CsReason.NetworkError : status.csReason);

    }
}
