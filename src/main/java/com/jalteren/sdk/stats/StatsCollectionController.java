/*
 * Runs stats collection on its own background-priority Android HandlerThread. Once the thread's
 * looper is ready, it registers the default collection trigger with itself as callback and
 * initializes the default stat provider. On each trigger it builds a StatEntry stamped with the
 * current time, lets the provider fill it, and passes it to the listener if one is set. quit stops
 * the looper, drops the listener, unregisters the trigger and shuts down the provider. A Java
 * thread can be started only once, so collecting again after quit needs a new instance.
 */
package com.jalteren.sdk.stats;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Process;

import com.jalteren.sdk.stats.providers.StatProviderFactory;
import com.jalteren.sdk.stats.triggers.CollectionTriggerFactory;
import com.jalteren.sdk.stats.triggers.ICollectionTrigger;
import com.jalteren.sdk.stats.triggers.Trigger;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller responsible for stats collection.
 */
class StatsCollectionController extends HandlerThread implements ICollectionTrigger.Callbacks {
    private static final Logger logger = LoggerFactory.getLogger(StatsCollectionController.class);

    private static final String NAME = StatsCollectionController.class.getSimpleName();
    private final Context context;
    private final CollectionTriggerFactory triggerFactory;
    private final StatProviderFactory statsProviderFactory;

    /**
     * Set before start and cleared in quit, which is why onTrigger checks it for null.
     */
    private IStatsAvailableListener listener;

    /**
     * Creates instance of <b>StatsCollectionController</b>.
     */
    public StatsCollectionController(final Context context) {
        this(context, new CollectionTriggerFactory(), new StatProviderFactory());
    }

    /**
     * Package-private so the trigger and provider factories can be supplied directly.
     */
    StatsCollectionController(final Context context,
                              final CollectionTriggerFactory triggerFactory,
                              final StatProviderFactory statsProviderFactory) {
        super(NAME, Process.THREAD_PRIORITY_BACKGROUND);
        this.context = context;
        this.triggerFactory = triggerFactory;
        this.statsProviderFactory = statsProviderFactory;
    }

    public final void setListener(final IStatsAvailableListener listener) {
        this.listener = listener;
    }

    /**
     * Indicates whether or not collection thread is currently active.
     */
    public boolean isActive() {
        // isAlive is false both before start and after the thread has ended, so an instance that
        // has not been started also reports inactive.
        return isAlive();
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();

        logger.trace("Ready. Initializing triggers.");
        // Registration happens here, after start and once the looper exists, not in the
        // constructor. Triggers therefore fire only while the thread runs, and passing this makes
        // onTrigger the callback.
        triggerFactory.getDefault().register(context, StatsCollectionController.this);

        logger.trace("Initializing stats provider.");
        // onTrigger and quit call getDefault(context) again. initialize, snapshot and shutDown act
        // on one provider only if the factory returns the same one each time.
        statsProviderFactory.getDefault(context).initialize();
    }

    @Override
    public final void onTrigger(Trigger trigger) {
        logger.trace("Trigger received: {}.", trigger);

        // The timestamp is taken when the trigger arrives, before the provider collects anything.
        StatEntry entry = new StatEntry(trigger, new Date());

        // Collect stats
        statsProviderFactory.getDefault(context).snapshot(entry);

        // Fire event. This lets us enqueue result from stats controller thread.
        if (listener != null) {
            listener.onStatsAvailable(entry);
        }
    }

    @Override
    public boolean quit() {
        // HandlerThread.quit returns false when no looper exists yet, for example before start;
        // the cleanup below runs either way.
        boolean result = super.quit();
        logger.trace("Stopped: " + result);

        // Clear listener
        this.listener = null;

        // Unregister triggers
        logger.trace("Unregistering triggers.");
        triggerFactory.getDefault().unregister();

        // Shutdown providers
        logger.trace("Shutting down stats provider.");
        statsProviderFactory.getDefault(context).shutDown();

        return result;
    }

    /**
     * Receives stats that were collected by the producer.
     */
    public interface IStatsAvailableListener {
        /**
         * Invoked when stats are collected by provider module.
         */
        public void onStatsAvailable(final StatEntry item);
    }
}
