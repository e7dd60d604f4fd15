/*
 * Tracker that only records events, writing each event's string form to the Crashlytics log so it
 * shows up with crash reports; initialize, activity, screen and flush calls do nothing.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;

import com.jalteren.android.app.analytics.AnalyticsEvent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class LogAnalyticsTracker implements AnalyticsTracker {

    @Override
    public void initialize(Context context) {
        // no-op
    }

    @Override
    public void trackScreen(AnalyticsScreen screen) {
        // no-op
    }

    @Override
    public void onActivity(Activity activity) {
        // no-op
    }

    @Override
    public void track(AnalyticsEvent event) {
        FirebaseCrashlytics.getInstance().log(event.toString());
    }

    @Override
    public void flush() {
        // no-op
    }
}
