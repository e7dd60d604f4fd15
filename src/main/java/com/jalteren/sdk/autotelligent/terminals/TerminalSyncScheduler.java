/*
 * Schedules an hourly WorkManager job that runs syncTaskClass with input data built for
 * TerminalDetectionSyncTask. The request is tagged with that task's class name so cancelSync can
 * cancel it by the same tag. The job runs only when the battery is not low and a network is
 * connected.
 */
package com.jalteren.sdk.autotelligent.terminals;

import android.content.Context;

import androidx.work.Worker;

import com.jalteren.sdk.transport.SyncTaskService;
import com.jalteren.sdk.utils.WorkManagerWrapper;

import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkRequest;

import java.util.concurrent.TimeUnit;

public class TerminalSyncScheduler
{
    /**
     * Sync this process every 1 hour
     */
    public static final long SYNC_INTERVAL_SECONDS = TimeUnit.HOURS.toSeconds(1);

    public final WorkManagerWrapper workManager;
    public final Class<? extends Worker> syncTaskClass;
    /**
     * Non-null only after scheduleSync has run on this instance and until cancelSync clears it.
     */
    public PeriodicWorkRequest syncRequest;

    public TerminalSyncScheduler(Context context) {
        this(new WorkManagerWrapper(context), SyncTaskService.class);
    }

    public TerminalSyncScheduler(WorkManagerWrapper workManager, Class<? extends Worker> syncTaskClass) {
        this.workManager = workManager;
        this.syncTaskClass = syncTaskClass;
    }

    public void cancelSync() {
        // When this instance never scheduled, nothing is cancelled, even if work with the tag
        // exists from before.
        if (syncRequest == null) {
            return;
        }
        // Cancels by the tag set in scheduleSync.
        workManager.cancelTask(TerminalDetectionSyncTask.class.getName());
        syncRequest = null;
    }

    /**
     * Start the TerminalDetection sync
     */
    public void scheduleSync() {
        // The worker class defaults to SyncTaskService; the task class is passed both as tag and
        // as input data.
        WorkRequest.Builder builder =
                new PeriodicWorkRequest
                        .Builder(syncTaskClass, SYNC_INTERVAL_SECONDS, TimeUnit.SECONDS)
                        .addTag(TerminalDetectionSyncTask.class.getName())
                        .setInputData(SyncTaskService.getExtrasBundle(TerminalDetectionSyncTask.class));

        androidx.work.Constraints.Builder constraints = new androidx.work.Constraints.Builder();
        constraints.setRequiresBatteryNotLow(true);
        constraints.setRequiredNetworkType(androidx.work.NetworkType.CONNECTED);

        // The cast is needed because WorkRequest.Builder.build returns the base request type.
        syncRequest =
                (PeriodicWorkRequest) builder
                        .setConstraints(constraints.build())
                        .build();

        // Each call builds and schedules a new request and replaces the stored one.
        workManager.schedule(syncRequest);
    }

}
