package com.jalteren.sdk.autotelligent.terminals;

import android.content.Context;

import androidx.work.Worker;

import com.jalteren.sdk.transport.SyncTaskService;
import com.jalteren.sdk.utils.WorkManagerWrapper;

import d.a0.p;
import d.a0.v;

import java.util.concurrent.TimeUnit;

public class TerminalSyncScheduler
{
    /**
     * Sync this process every 1 hour
     */
    public static final long SYNC_INTERVAL_SECONDS = TimeUnit.HOURS.toSeconds(1);

    public final WorkManagerWrapper workManager;
    public final Class<? extends Worker> syncTaskClass;
    public p syncRequest;

    public TerminalSyncScheduler(Context context) {
        this(new WorkManagerWrapper(context), SyncTaskService.class);
    }

    public TerminalSyncScheduler(WorkManagerWrapper workManager, Class<? extends Worker> syncTaskClass) {
        this.workManager = workManager;
        this.syncTaskClass = syncTaskClass;
    }

    /**
     * Does nothing unless this instance scheduled the sync. Cancels by the
     * TerminalDetectionSyncTask name given to the builder in scheduleSync.
     */
    public void cancelSync() {
        if (syncRequest == null) {
            return;
        }
        workManager.cancelTask(TerminalDetectionSyncTask.class.getName());
        syncRequest = null;
    }

    /**
     * Start the TerminalDetection sync
     */
    public void scheduleSync() {
        // syncTaskClass is the worker that runs. TerminalDetectionSyncTask supplies the name used
        // for cancelling and the extras bundle. The interval is 3,600 seconds.
        v.a builder =
                new p
                        .a(syncTaskClass, SYNC_INTERVAL_SECONDS, TimeUnit.SECONDS)
                        .a(TerminalDetectionSyncTask.class.getName())
                        .f(SyncTaskService.getExtrasBundle(TerminalDetectionSyncTask.class));

        // The work runs only while these constraints hold, including the CONNECTED network type.
        d.a0.c_2.a constraints = new d.a0.c_2.a();
        constraints.c(true);
        constraints.b(d.a0.m.CONNECTED);

        syncRequest =
                (p) builder
                        .e(constraints.a())
                        .b();

        // Each call schedules another request and replaces syncRequest. TerminalDetectionManager
        // calls this only once per thread start.
        workManager.schedule(syncRequest);
    }

}
