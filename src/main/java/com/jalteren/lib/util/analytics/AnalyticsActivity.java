/*
 * Base activity that ties analytics and Apptentive to the activity lifecycle. onStart opens a
 * session on every registered tracker and sends Apptentive a SupportID value, onStop closes both
 * before calling super, and onDestroy flushes queued tracker events.
 */
package com.jalteren.lib.util.analytics;

import androidx.fragment.app.FragmentActivity;

import com.apptentive.android.sdk.Apptentive;
import com.jalteren.lib.UserPreferences;

public class AnalyticsActivity extends FragmentActivity {

    public void startAnalyticsTracking() {
        // Reaches trackers only after AnalyticsAssistant.setupTrackers has run; before that the
        // list is empty and nothing happens.
        AnalyticsAssistant.startSession(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startAnalyticsTracking();

        Apptentive.onStart(this);
        // The SupportID value is the installation id hash from UserPreferences.
        final String supportId = UserPreferences.getInstallationIdHash();
        Apptentive.addCustomDeviceData(this, "SupportID", supportId);
    }

    @Override
    protected void onStop() {
        AnalyticsAssistant.stopSession(this);

        Apptentive.onStop(this);

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        AnalyticsAssistant.flushEvents();
        super.onDestroy();
    }
}
