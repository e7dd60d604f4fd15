/*
 * Contract for an analytics back end: initialize it with a context, pass it activity callbacks,
 * record events and screen views, and flush buffered data.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;

import com.jalteren.android.app.analytics.AnalyticsEvent;

public interface AnalyticsTracker {
    void initialize(Context context);

    void onActivity(Activity activity);

    void track(AnalyticsEvent event);

    void trackScreen(AnalyticsScreen screen);

    void flush();
}
