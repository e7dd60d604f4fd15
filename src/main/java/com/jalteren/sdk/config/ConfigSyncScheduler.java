package com.jalteren.sdk.config;

import android.content.Context;

import com.jalteren.sdk.transport.SyncTaskService;
import com.jalteren.sdk.utils.WorkManagerWrapper;

import d.a0.c_2;
import d.a0.m;
import d.a0.n;
import d.a0.p;

import java.util.concurrent.TimeUnit;

/**
 * Schedules sync of configuration parameters.
 */
public class ConfigSyncScheduler {

    /**
     * The p: and o: prefixes keep the two tags distinct for cancellation. The class name keeps
     * them unique to this scheduler.
     */
    public static final String periodicTag = "p:" + ConfigSyncScheduler.class.getName();
    public static final String oneShotTag = "o:" + ConfigSyncScheduler.class.getName();

    public final WorkManagerWrapper workManager;

    public p scheduledWork;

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
        // Both tags are cancelled first, so rescheduling replaces earlier work instead of adding
        // to it.
        workManager.cancelTask(periodicTag);
        workManager.cancelTask(oneShotTag);

        // The interval is read in milliseconds and truncated to whole seconds. For example,
        // 3600000 ms gives 3600 s and 1500 ms gives 1 s.
        final long refreshIntervalSec = TimeUnit.MILLISECONDS.toSeconds(internalConfig.getRefreshInterval());

        c_2.a periodicConstraints = new c_2.a();
        periodicConstraints.c(false);
        periodicConstraints.b(m.CONNECTED);
        scheduledWork = new p.a(SyncTaskService.class, refreshIntervalSec, TimeUnit.SECONDS)
                .e(periodicConstraints.a())
                .f(SyncTaskService.getExtrasBundle(SdkConfigSyncTask.class))
                .a(periodicTag)
                .b();

        c_2.a oneShotConstraints = new c_2.a();
        oneShotConstraints.c(false);
        oneShotConstraints.b(m.NOT_REQUIRED);
        final n oneShotWork = new n.a(SyncTaskService.class)
                .e(oneShotConstraints.a())
                .f(SyncTaskService.getExtrasBundle(SdkConfigSyncTask.class))
                .a(oneShotTag)
                .b();

        workManager.schedule(scheduledWork);
    }

    /**
     * Cancels by the same tags scheduleSync uses.
     */
    public void cancelSync() {

        workManager.cancelTask(periodicTag);
        workManager.cancelTask(oneShotTag);
    }
}
