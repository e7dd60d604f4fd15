package app.analytics;

import android.app.Activity;
import android.content.Context;

import com.jalteren.android.app.analytics.AnalyticsEvent;

import g.g.c.l.c_2;

/**
 * Tracker that only logs each event's toString. All other callbacks do nothing.
 */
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
        c_2.a().c(event.toString());
    }

    @Override
    public void flush() {
        // no-op
    }
}
