/*
 * Base for preference screens, hooking each screen into the shared app-wide services through the
 * activity lifecycle. Apptentive is started and stopped with onStart and onStop, while the
 * analytics session and a local broadcast receiver for pre-trip notifications run only between
 * onResume and onPause. A received trip alert opens the shared custom-route popup over the current
 * screen. App-bar callbacks are mostly empty defaults for subclasses to override, with back and
 * send-feedback handled here.
 */
package com.jalteren.lib.view.preferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.preference.PreferenceActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.apptentive.android.sdk.Apptentive;
import com.jalteren.lib.debug.FeedbackHelper;
import com.jalteren.lib.route.custom.CustomRouteNotificationPopup;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.view.AppBar;

public class BasePreferenceActivity extends PreferenceActivity implements AppBar.IAppBarEventsListener {

    @Override
    protected void onStart() {
        super.onStart();
        Apptentive.onStart(this);
    }

    @Override
    protected void onStop() {
        // Apptentive is stopped before the superclass so it still sees a live activity.
        Apptentive.onStop(this);
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAssistant.stopSession(this);
        // Unregistering here matches the register in onResume, so alerts are only shown while this
        // screen is in front.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(PreTripNotificationReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAssistant.startSession(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(PreTripNotificationReceiver,
                new IntentFilter("jalteren_pre_trip_notification"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Open dialogs and the shared route popup are closed so neither stays attached to a
        // destroyed activity.
        DialogHelper.dismissDialog();

        CustomRouteNotificationPopup.getInstance().dismiss();
    }

    /**
     * Package-visible so subclasses can reach it; a null intent is ignored.
     */
    BroadcastReceiver PreTripNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                showCustomRouteSummary(intent);
            }
        }
    };

    /**
     * Empty app-bar hooks are no-op defaults that subclasses such as IncidentsPreferenceActivity
     * override.
     */
    @Override
    public void onAppBarAddPlaceClicked() {
    }

    @Override
    public void onAppBarBackClicked() {
        onBackPressed();
    }

    @Override
    public void onAppBarSearchClicked() {
    }

    @Override
    public void onAppBarCustomIconClicked() {
    }

    @Override
    public void onSendFeedbackClicked() {
        FeedbackHelper.sendDebugLogs(this, true);
    }

    @Override
    public void onBurgerMenuIconClicked(View settingsBurgerButton) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        CustomRouteNotificationPopup customRoutePopup = CustomRouteNotificationPopup.getInstance();
        // The singleton may be absent, so it is null-checked here, and it is re-laid out only
        // while visible.
        if (customRoutePopup != null && customRoutePopup.isShowing()) {
            customRoutePopup.updateLayout();
        }
    }

    private void showCustomRouteSummary(Intent newIntent) {
        // Nothing is shown unless this boolean extra is true; missing extras fall back to a null
        // route id, alert id -1 and timestamp 0.
        boolean isTripAlert = newIntent.getBooleanExtra("jalteren_pre_trip_notification", false);

        if (isTripAlert) {
            String routeId = newIntent.getStringExtra("jalteren_pre_trip_notification_route_id");
            int alertId = newIntent.getIntExtra("jalteren_pre_trip_notification_alert_id", -1);
            long timeStamp = newIntent.getLongExtra("jalteren_pre_trip_notification_time_stamp", 0L);

            CustomRouteNotificationPopup.getInstance().showPopUp(this, null, alertId, routeId, true, timeStamp);
        }
    }
}
