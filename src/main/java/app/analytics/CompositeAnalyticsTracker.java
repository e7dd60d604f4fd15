/*
 * Lazily created singleton that forwards each tracker call, in list order, to a Mixpanel tracker
 * and then a log tracker. Every method loops over the fixed list, so an exception thrown by one
 * tracker ends the loop and skips the trackers after it.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;

import com.jalteren.android.app.analytics.AnalyticsEvent;

import java.util.ArrayList;
import java.util.List;

public class CompositeAnalyticsTracker implements AnalyticsTracker {

    public static volatile CompositeAnalyticsTracker instance;
    public static final Object lock = new Object();

    public static CompositeAnalyticsTracker getInstance() {
        // Double-checked locking: the volatile field makes a fully built instance visible to other
        // threads, and the second check under the lock stops two racing threads from each creating
        // one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CompositeAnalyticsTracker();
                }
            }
        }
        return instance;
    }

    public final List<AnalyticsTracker> trackers = new ArrayList<AnalyticsTracker>();

    public CompositeAnalyticsTracker() {
        // Constructing MixpanelTracker runs dependency injection and event-bus registration, so
        // the first getInstance call does that work as well.
        trackers.add(new MixpanelTracker());
        trackers.add(new LogAnalyticsTracker());
    }

    @Override
    public final void initialize(Context context) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.initialize(context);
        }
    }

    @Override
    public void onActivity(Activity activity) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.onActivity(activity);
        }
    }

    @Override
    public final void track(AnalyticsEvent event) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.track(event);
        }
    }

    @Override
    public void trackScreen(AnalyticsScreen screen) {
        for (AnalyticsTracker tracker : trackers) {
            tracker.trackScreen(screen);
        }
    }

    @Override
    public final void flush() {
        for (AnalyticsTracker tracker : trackers) {
            tracker.flush();
        }
    }

}
