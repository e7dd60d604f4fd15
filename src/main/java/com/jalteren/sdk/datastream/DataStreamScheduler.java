/*
 * Registers WorkManager jobs that run the data stream sync worker, and cancels them on shutdown.
 * schedule() builds three requests. The first is periodic and follows the data stream sync
 * interval. The second is a one-time request that is enqueued only under a condition. The third is
 * a second periodic request driven by the upload interval, built only when initialSync is set.
 * Every request passes the extras bundle for DataStreamSyncTask as input data and carries one of
 * three tags. shutdown() cancels by those same tags, so each tag must stay matched to the request
 * that uses it.
 */
package com.jalteren.sdk.datastream;

import android.content.Context;

import androidx.work.Worker;

import com.jalteren.sdk.Shutdownable;
import com.jalteren.sdk.config.DataStreamConfig;
import com.jalteren.sdk.config.PhsConfig;
import com.jalteren.sdk.transport.SyncTaskService;
import com.jalteren.sdk.utils.WorkManagerWrapper;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;

import java.util.concurrent.TimeUnit;

public class DataStreamScheduler implements Shutdownable {
    /**
     * Tags are the only handle shutdown() has on the requests; each is the task class name with a
     * one-letter prefix that keeps the three kinds apart.
     */
    public static final String PERIODIC_TAG = "p:" + DataStreamSyncTask.class.getName();
    public static final String ONE_TIME_TAG = "o:" + DataStreamSyncTask.class.getName();
    public static final String RETRY_TAG = "r:" + DataStreamSyncTask.class.getName();

    public final Class<? extends Worker> workerClass;
    public final WorkManagerWrapper workManager;
    public final DataStreamConfig config;
    public final PhsConfig settings;
    /**
     * Set by schedule(); null until it has run.
     */
    public PeriodicWorkRequest periodicWork;
    public OneTimeWorkRequest oneTimeWork;

    public boolean initialSync;

    /**
     * Uses SyncTaskService as the worker class; the other constructor lets callers supply a
     * different worker and wrapper.
     */
    public DataStreamScheduler(Context context, DataStreamConfig config, PhsConfig settings, boolean initialSync) {
        this(new WorkManagerWrapper(context), SyncTaskService.class, config, settings, initialSync);
    }

    public DataStreamScheduler(WorkManagerWrapper workManager,
                        Class<? extends Worker> workerClass,
                        DataStreamConfig config,
                        PhsConfig settings,
                        boolean initialSync) {
        this.workManager = workManager;
        this.workerClass = workerClass;
        this.config = config;
        this.settings = settings;
        this.initialSync = initialSync;
    }

    public void schedule() {
        // Periodic Work
        long period = TimeUnit.MILLISECONDS.toSeconds(config.getSyncInterval());

        // The interval is configured in milliseconds and truncated to whole seconds, e.g.
        // 3,600,500 ms gives a 3600 s period.
        PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(workerClass, period, TimeUnit.SECONDS)
                .setInputData(SyncTaskService.getExtrasBundle(DataStreamSyncTask.class));


        // Periodic runs wait until the battery is not low and a network is connected.
        Constraints.Builder builderContraints = new Constraints.Builder();
        builderContraints.setRequiresBatteryNotLow(true);
        builderContraints.setRequiredNetworkType(NetworkType.CONNECTED);

        periodicWork = builder
                .setConstraints(builderContraints.build())
                .addTag(PERIODIC_TAG)
                .build();

        // One-Time Work
        OneTimeWorkRequest.Builder oneTimeBuilder = new OneTimeWorkRequest.Builder(workerClass)
                .setInputData(SyncTaskService.getExtrasBundle(DataStreamSyncTask.class));

        // The one-time run has no battery or network requirement, so it can start right away.
        Constraints.Builder builderOneTimeContraints = new Constraints.Builder();
        builderOneTimeContraints.setRequiresBatteryNotLow(Boolean.FALSE);
        builderOneTimeContraints.setRequiredNetworkType(NetworkType.NOT_REQUIRED);

        oneTimeWork = oneTimeBuilder
                .setConstraints(builderOneTimeContraints.build())
                .addTag(ONE_TIME_TAG)
                .build();

        // Schedule One-Time work
        if (period > config.getInitialSyncMaxSeconds())
            workManager.schedule(oneTimeWork);

        // The one-time request is enqueued first, and only when the period exceeds
        // getInitialSyncMaxSeconds(). With a 3600 s period and a 900 s limit it runs, so the first
        // sync need not wait a full period; a 600 s period skips it.
        workManager.schedule(periodicWork);

        // This request reuses the same extras plus phs_trigger=true, so the worker can tell these
        // runs apart. Its interval comes from PhsConfig in milliseconds, and it needs a network
        // but not a charged battery.
        if (initialSync) {
            Data bundle = SyncTaskService.getExtrasBundle(DataStreamSyncTask.class);

            Data.Builder extrasBuilder = new Data.Builder();
            extrasBuilder.putAll(bundle);
            extrasBuilder.putBoolean("phs_trigger", Boolean.TRUE);

            Data extras = extrasBuilder.build();

            PeriodicWorkRequest.Builder builderDataStreamSettings = new PeriodicWorkRequest.Builder(workerClass, settings.getUploadInterval(), TimeUnit.MILLISECONDS)
                    .setInputData(extras);

            Constraints.Builder builderContraints2 = new Constraints.Builder();
            builderContraints2.setRequiresBatteryNotLow(false);
            builderContraints2.setRequiredNetworkType(NetworkType.CONNECTED);

            PeriodicWorkRequest workDataStreamSettings = builderDataStreamSettings
                    .setConstraints(builderContraints2.build())
                    .addTag(RETRY_TAG)
                    .build();

            workManager.schedule(workDataStreamSettings);
        }
    }

    @Override
    public void shutdown() {
        // Passes each tag to the wrapper, so it needs no stored request object and does not depend
        // on schedule() having run on this instance.
        workManager.cancelTask(ONE_TIME_TAG);
        workManager.cancelTask(PERIODIC_TAG);
        workManager.cancelTask(RETRY_TAG);
    }
}
