package com.jalteren.sdk.autotelligent.terminals;

import android.Manifest;
import android.content.Context;

import com.jalteren.sdk.Shutdownable;
import com.jalteren.sdk.utils.Security;

/**
 * Manager for handling Geofence methods
 */
public class TerminalDetectionManager implements Shutdownable
{
    public final Context context;
    public final TerminalSyncScheduler scheduler;
    public final TerminalDetectionAggregator detectionThread;

    /**
     * Creates the manager with its default dependencies
     */
    public TerminalDetectionManager(Context context) {
        // Default wiring. The three-argument constructor lets callers supply their own scheduler
        // and aggregator.
        this(context, new TerminalSyncScheduler(context), new TerminalDetectionAggregator(context));
    }

    public TerminalDetectionManager(Context context, TerminalSyncScheduler scheduler, TerminalDetectionAggregator detectionThread) {
        this.context = context;
        this.scheduler = scheduler;
        this.detectionThread = detectionThread;
    }

    /**
     * Start the geofence synchronization process. This only works if we have
     * ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permissions
     */
    public void start() {
        // Either permission is enough. With neither, start() does nothing and schedules nothing.
        if ((Security.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) ||
                (Security.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)))
        {
            // The isAlive check makes repeated start() calls harmless while the thread runs. It
            // also keeps the sync from being scheduled twice.
            if (detectionThread.isAlive()) {
                return;
            }
            detectionThread.start();

            scheduler.scheduleSync();
        }
    }

    /**
     * Shutdown the geofence synchronization process
     */
    @Override
    public void shutdown() {
        // Does nothing unless the thread is running, so the sync is only cancelled together with
        // the thread.
        if (!detectionThread.isAlive()) {
            return;
        }
        detectionThread.quit();

        scheduler.cancelSync();
    }

}
