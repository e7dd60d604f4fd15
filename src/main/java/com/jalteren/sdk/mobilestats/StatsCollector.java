/*
 * Passes start and stop on to a fixed set of listeners and registers itself as their shared
 * callback. It forwards what they report to one downstream callback after throttling. An event
 * equal to the previous one that arrives sooner than the configured minimum interval is dropped.
 * Each forwarded non-TIME event also restarts every TimerStatsListener, so periodic TIME events
 * count again from that moment.
 */
package com.jalteren.sdk.mobilestats;

import android.content.Context;

import com.jalteren.sdk.config.MobileStatsConfig;

import java.util.Arrays;
import java.util.List;

/**
 * Stats listener implementation that proxies incoming {@link StatsEvent} from different listeners. It also does events
 * throttling, by dropping a repeated event that arrives within the minimum interval.
 */
public class StatsCollector implements StatsListener, StatsListener.Callback {

    public long lastTimeMillis;
    public StatsEvent lastEvent;
    public long minInterval;
    public List<StatsListener> listeners;
    public StatsListener.Callback callback;

    public StatsCollector(MobileStatsConfig mobileStatsConfig, StatsListener... listeners) {
        this.minInterval = mobileStatsConfig.getMinStatsCollectionInterval();
        this.listeners = Arrays.asList(listeners);
    }

    @Override
    public void start(Context context, Callback callback) {
        this.callback = callback;
        for (StatsListener listener : listeners) {
            listener.start(context, this);
        }
    }

    @Override
    public void stop() {
        for (StatsListener listener : listeners) {
            listener.stop();
        }
    }

    @Override
    public void onEvent(StatsEvent event) {

        if (lastEvent == null) {
            lastEvent = event;
            lastTimeMillis = System.currentTimeMillis();
            callback.onEvent(event);
            return;
        }

        long timeMillis = System.currentTimeMillis();
        long delta = timeMillis - lastTimeMillis;
        // The timestamp moves on even for events dropped below, so a steady run of repeats stays
        // throttled: with a 1000 ms minimum, CALL at 0, 800 and 1600 ms forwards only the first,
        // because each measured gap is 800 ms.
        lastTimeMillis = timeMillis;

        boolean isFlatThrottled = lastEvent.equals(event)
                && delta < minInterval;

        if (isFlatThrottled) {
            return;
        }

        // Restarting the timers here pushes the next scheduled TIME event a full interval past
        // this forwarded event.
        if (event.getType() != StatsEvent.StatsEventType.TIME) {
            for (StatsListener l : listeners) {
                if (l instanceof TimerStatsListener) {
                    TimerStatsListener timerStatsListener = (TimerStatsListener) l;
                    timerStatsListener.restart();
                }
            }
        }

        lastEvent = event;
        callback.onEvent(event);
    }
}
