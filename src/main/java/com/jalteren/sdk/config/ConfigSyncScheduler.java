/*
 * Schedules configuration sync through WorkManager as two jobs that both run SyncTaskService with
 * extras naming SdkConfigSyncTask: a periodic job that needs a network connection and a one-time
 * job with no network requirement. Each scheduleSync call first cancels both tags, so calling it
 * again replaces the pending work instead of adding more. cancelSync removes both jobs by the same
 * tags.
 */
package com.jalteren.sdk.config;

import android.content.Context;

import com.jalteren.sdk.transport.SyncTaskService;
import com.jalteren.sdk.utils.WorkManagerWrapper;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;

import java.util.concurrent.TimeUnit;

/**
 * Schedules sync of configuration parameters.
 */
public class ConfigSyncScheduler {

    /**
     * The class name is prefixed with p: or o: so the periodic and one-time jobs carry distinct
     * tags and can be cancelled independently.
     */
    public static final String periodicTag = "p:" + ConfigSyncScheduler.class.getName();
    public static final String oneShotTag = "o:" + ConfigSyncScheduler.class.getName();

    public final WorkManagerWrapper workManager;

    /**
     * Holds the last periodic request built; the one-time request is not kept.
     */
    public PeriodicWorkRequest scheduledWork;

    public ConfigSyncScheduler(Context context) {
        this(new WorkManagerWrapper(context));
    }

    public ConfigSyncScheduler(WorkManagerWrapper workManagerWrapper) {
        workManager = workManagerWrapper;
    }

    /**
     * Schedules sync of configuration.
     *
     * @param internalConfig Internal SDK configuration parameters.
     */
    public void scheduleSync(SdkInternalConfig internalConfig) {
        workManager.cancelTask(periodicTag);
        workManager.cancelTask(oneShotTag);

        // The refresh interval arrives in milliseconds and is truncated to whole seconds, e.g.
        // 3,600,500 ms gives 3600 s.
        final long refreshIntervalSec = TimeUnit.MILLISECONDS.toSeconds(internalConfig.getRefreshInterval());

        Constraints.Builder periodicConstraints = new Constraints.Builder();
        periodicConstraints.setRequiresBatteryNotLow(false);
        periodicConstraints.setRequiredNetworkType(NetworkType.CONNECTED);
        scheduledWork = new PeriodicWorkRequest.Builder(SyncTaskService.class, refreshIntervalSec, TimeUnit.SECONDS)
                .setConstraints(periodicConstraints.build())
                .setInputData(SyncTaskService.getExtrasBundle(SdkConfigSyncTask.class))
                .addTag(periodicTag)
                .build();

        Constraints.Builder oneShotConstraints = new Constraints.Builder();
        oneShotConstraints.setRequiresBatteryNotLow(false);
        oneShotConstraints.setRequiredNetworkType(NetworkType.NOT_REQUIRED);
        // Uses NOT_REQUIRED network, so this job may run without connectivity, unlike the periodic
        // one.
        final OneTimeWorkRequest oneShotWork = new OneTimeWorkRequest.Builder(SyncTaskService.class)
                .setConstraints(oneShotConstraints.build())
                .setInputData(SyncTaskService.getExtrasBundle(SdkConfigSyncTask.class))
                .addTag(oneShotTag)
                .build();

        workManager.schedule(scheduledWork);
        workManager.schedule(oneShotWork);
    }

    public void cancelSync() {

        workManager.cancelTask(periodicTag);
        workManager.cancelTask(oneShotTag);
    }
}
