/*
 * Registers itself as the callback of each child trigger and forwards their events to one outer
 * listener. It drops a trigger of the same type as the previous forwarded one when it arrives
 * within the minimum collection interval. Any forwarded trigger other than TIME restarts the
 * countdown of every TimeTrigger child. register must run before any child fires, since it sets
 * the listener used for forwarding.
 */
package com.jalteren.sdk.stats.triggers;

import android.content.Context;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.config.AnalyticsConfig;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CompositeTrigger implements ICollectionTrigger, ICollectionTrigger.Callbacks {
    private static final Logger logger = LoggerFactory.getLogger(CompositeTrigger.class);

    private long minTriggerInterval;
    private long lastTriggerMillis;
    private List<ICollectionTrigger> childTriggers;

    private Trigger lastTrigger;
    private Callbacks listener;

    /**
     * Uses the analytics settings from the SDK's global configuration.
     */
    public CompositeTrigger(ICollectionTrigger... triggers) {
        this(JalterenCore.getConfiguration().getAnalyticsConfig(), triggers);
    }

    CompositeTrigger(AnalyticsConfig analyticsConfig, ICollectionTrigger... triggers) {
        this.minTriggerInterval = analyticsConfig.getMinStatsCollectionIntervalMs();
        // Arrays.asList gives a fixed-size list backed by the given array.
        this.childTriggers = Arrays.asList(triggers);
    }

    @Override
    public void register(Context context, Callbacks listener) {
        this.listener = listener;

        for (ICollectionTrigger trigger : childTriggers) {
            trigger.register(context, this);
        }
        logger.trace("Registered.");
    }

    @Override
    public void unregister() {
        for (ICollectionTrigger trigger : childTriggers) {
            trigger.unregister();
        }

        logger.trace("Unregistered.");
    }

    @Override
    public void onTrigger(Trigger trigger) {
        logger.trace("Analysing trigger.");

        if (lastTrigger == null) {
            lastTrigger = trigger;
            lastTriggerMillis = System.currentTimeMillis();
            logger.trace("First trigger, pass thru as is.");
            listener.onTrigger(trigger);
        } else {
            final long currentTimeMillis = System.currentTimeMillis();
            final long timeDifference = currentTimeMillis - lastTriggerMillis;

            // The timestamp moves on even for dropped triggers. With a 60000 ms interval, CALL at
            // 0 s is sent and CALL at 30 s is dropped. CALL at 80 s is also dropped, because only
            // 50 s have passed since the one at 30 s.
            lastTriggerMillis = currentTimeMillis;

            if (lastTrigger.equals(trigger) && timeDifference < minTriggerInterval) {
                logger.trace("Same trigger and time is less than {}, ignorring.", minTriggerInterval);
                return;
            }

            if (trigger.getType() != Trigger.TriggerType.TIME) {
                logger.trace("Trigger wasn't a time trigger. Reschedule time triggers.");
                // restart the time triggers' countdown after any other trigger fired
                for (ICollectionTrigger childTrigger : childTriggers) {
                    if (childTrigger instanceof TimeTrigger) {
                        ((TimeTrigger) childTrigger).reschedule();
                    }
                }
            }
            logger.trace("Re-broadcasting trigger.");
            lastTrigger = trigger;
            listener.onTrigger(trigger);
        }
    }
}
