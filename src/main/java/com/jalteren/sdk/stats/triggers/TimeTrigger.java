/*
 * Sends a TIME trigger every timeout milliseconds, taken from the maximum collection interval,
 * through a Handler whose runnable re-posts itself after each firing. register posts the first
 * run, and reschedule discards pending runs and starts a full interval again. unregister removes
 * all pending runs.
 */
package com.jalteren.sdk.stats.triggers;

import android.content.Context;
import android.os.Handler;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.config.AnalyticsConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements time trigger for collection stats on regular basis.
 */
class TimeTrigger implements ICollectionTrigger {

    private static final Logger logger = LoggerFactory.getLogger(TimeTrigger.class);

    private Callbacks listener;
    /**
     * Created with the constructing thread's Looper, so runs happen on that thread, and
     * construction needs a thread that has a Looper.
     */
    private final Handler timeHandler = new Handler();
    private long timeout;

    TimeTrigger(AnalyticsConfig analyticsConfig) {
        this.timeout = analyticsConfig.getMaxStatsCollectionIntervalMs();
    }

    public TimeTrigger() {
        this(JalterenCore.getConfiguration().getAnalyticsConfig());
    }

    @Override
    public void register(Context context, Callbacks listener) {
        logger.trace("Registering Time Trigger.");
        this.listener = listener;

        timeHandler.postDelayed(timerRunnable, timeout);
    }

    @Override
    public void unregister() {
        logger.trace("Un-registering the Time Trigger.");
        timeHandler.removeCallbacksAndMessages(null);
    }

    public void reschedule() {
        logger.trace("Rescheduling trigger.");
        // Removing with a null token clears every pending callback and message on this handler, so
        // exactly one run is pending afterwards.
        timeHandler.removeCallbacksAndMessages(null);
        timeHandler.postDelayed(timerRunnable, timeout);
        logger.trace("Time Trigger rescheduled.");
    }

    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            listener.onTrigger(new Trigger(Trigger.TriggerType.TIME));
            timeHandler.postDelayed(this, timeout);

        }
    };
}
