package com.jalteren.sdk.datastream;

import android.content.Context;

import androidx.work.Worker;

import com.jalteren.sdk.Shutdownable;
import com.jalteren.sdk.config.DataStreamConfig;
import com.jalteren.sdk.config.PhsConfig;
import com.jalteren.sdk.transport.SyncTaskService;
import com.jalteren.sdk.utils.WorkManagerWrapper;

import d.a0.c_2;
import d.a0.e_2;
import d.a0.m;
import d.a0.n;
import d.a0.p;

import java.util.concurrent.TimeUnit;

public class DataStreamScheduler implements Shutdownable {
    /**
     * Three tags on the same class name let shutdown cancel each work request independently.
     */
    public static final String PERIODIC_TAG = "p:" + DataStreamSyncTask.class.getName();
    public static final String ONE_TIME_TAG = "o:" + DataStreamSyncTask.class.getName();
    public static final String RETRY_TAG = "r:" + DataStreamSyncTask.class.getName();

    public final Class<? extends Worker> workerClass;
    public final WorkManagerWrapper workManager;
    public final DataStreamConfig config;
    public final PhsConfig settings;
    public p periodicWork;
    public n oneTimeWork;

    public boolean initialSync;

    public DataStreamScheduler(Context context, DataStreamConfig config, PhsConfig settings, boolean initialSync) {
        // SyncTaskService is the worker used in production. The second constructor lets another
        // worker and work manager be supplied.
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

        p.a builder = new p.a(workerClass, period, TimeUnit.SECONDS)
                .f(SyncTaskService.getExtrasBundle(DataStreamSyncTask.class));


        c_2.a builderContraints = new c_2.a();
        builderContraints.c(true);
        builderContraints.b(m.CONNECTED);

        periodicWork = builder
                .e(builderContraints.a())
                .a(PERIODIC_TAG)
                .b();

        // One-Time Work
        n.a oneTimeBuilder = new n.a(workerClass)
                .f(SyncTaskService.getExtrasBundle(DataStreamSyncTask.class));

        c_2.a builderOneTimeContraints = new c_2.a();
        builderOneTimeContraints.c(Boolean.FALSE);
        builderOneTimeContraints.b(m.NOT_REQUIRED);

        oneTimeWork = oneTimeBuilder
                .e(builderOneTimeContraints.a())
                .a(ONE_TIME_TAG)
                .b();

        // Schedule One-Time work
        if (config.getSyncInterval() > config.getInitialSyncMaxSeconds())
            workManager.schedule(oneTimeWork);

        workManager.schedule(periodicWork);

        if (initialSync) {
            // This extra recurring request runs at the PhsConfig interval and carries
            // "phs_trigger". shutdown cancels it through RETRY_TAG.
            e_2 bundle = SyncTaskService.getExtrasBundle(DataStreamSyncTask.class);

            e_2.a extrasBuilder = new e_2.a();
            extrasBuilder.c(bundle);
            extrasBuilder.b("phs_trigger", Boolean.TRUE);

            e_2 extras = extrasBuilder.a();

            p.a builderDataStreamSettings = new p.a(workerClass, settings.getIntervalSeconds(), TimeUnit.SECONDS)
                    .f(extras);

            c_2.a builderContraints2 = new c_2.a();
            builderContraints2.c(false);
            builderContraints2.b(m.CONNECTED);

            p workDataStreamSettings = builderDataStreamSettings
                    .e(builderContraints2.a())
                    .a(RETRY_TAG)
                    .b();

            workManager.schedule(workDataStreamSettings);
        }
    }

    @Override
    public void shutdown() {
        workManager.cancelTask(ONE_TIME_TAG);
        workManager.cancelTask(PERIODIC_TAG);
        workManager.cancelTask(RETRY_TAG);
    }
}
