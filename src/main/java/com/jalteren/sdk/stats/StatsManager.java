package com.jalteren.sdk.stats;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is an entry point to stats module. Use it to start\stop stats collection.
 */
public class StatsManager implements StatsCollectionController.IStatsAvailableListener {
    private static final Logger logger = LoggerFactory.getLogger(StatsManager.class);

    private final Context context;

    /**
     * Collects stats.
     */
    private StatsCollectionController producer;

    /**
     * Stores collected stats and uploads them.
     */
    private StatsUploadController consumer;

    /**
     * Creates instance of <b>StatsManager</b> using single producer and consumer with default configuration.
     */
    public StatsManager(final Context context) {
        this(context, new StatsCollectionController(context), new StatsUploadController(context));
    }

    StatsManager(final Context context, final StatsCollectionController statsCollectionController, final StatsUploadController statsUploadController) {
        this.context = context;
        this.producer = statsCollectionController;
        this.consumer = statsUploadController;
    }

    /**
     * Starts stats collection. Before starting this method checks whether or not producer and consumer are already running
     * and if they are, then it does nothing.
     */
    public void beginCollection() {
        logger.trace("Starting stats collection.");
        // Either part still running blocks a new start.
        if (producer.isActive() || consumer.isActive()) {
            logger.warn("Can't start stats collection as it's already in progress.");
            return;
        }

        // A thread runs only once, so a part that an earlier endCollection ended is made anew.
        if (producer.getState() == Thread.State.TERMINATED) {
            producer = new StatsCollectionController(context);
        }
        if (consumer.getState() == Thread.State.TERMINATED) {
            consumer = new StatsUploadController(context);
        }

        // The listener is set before the threads start, so no early entry is missed.
        producer.setListener(this);

        producer.start();
        consumer.start();
    }

    /**
     * Ends stats collection.
     */
    public void endCollection() {
        logger.trace("Stopping stats collection.");
        // Stops when either part is still running.
        if (!producer.isActive() && !consumer.isActive()) {
            logger.warn("Can't stop stats collection as it already stopped.");
            return;
        }
        producer.setListener(null);

        producer.quit();
        consumer.quit();
    }

    @Override
    public final void onStatsAvailable(final StatEntry item) {
        // Hands each collected entry to the consumer.
        consumer.offer(item);
    }
}
