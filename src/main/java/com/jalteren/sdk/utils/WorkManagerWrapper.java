package com.jalteren.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import d.a0.f_2;
import d.a0.g_2;
import d.a0.n;
import d.a0.p;
import d.a0.u;

import g.g.a.c.e.c_2;

/**
 * Provides an interface to the most common WorkManager methods.
 */
public class WorkManagerWrapper {
    public final Context context;
    public final Availability availability;
    public u workManager;

    @SuppressLint("VisibleForTests")
    public WorkManagerWrapper(Context context) {
        // Only the application context is stored, so the wrapper never keeps an Activity alive.
        this(context.getApplicationContext(), new Availability());
    }

    public WorkManagerWrapper(Context context, Availability availability) {
        this.context = context;
        this.availability = availability;
    }

    /**
     * Synchronized so that concurrent callers assign workManager only once.
     */
    public final synchronized void ensureWorkManager() {
        if (workManager != null) {
            // Already obtained.
            return;
        }

        // A non-zero result leaves workManager null. The check is repeated on every later call,
        // and until it passes, every operation does nothing.
        if (c_2.r().i(context) != 0) {
            // Not available to obtain on this device.
            return;
        }

        workManager = u.h(context);
    }

    /**
     * Cancels all scheduled tasks.
     */
    public void cancelAllTasks() {
        ensureWorkManager();
        if (workManager != null) {
            // Exceptions are swallowed, so callers cannot tell whether anything was cancelled.
            try {
                workManager.a();
            } catch (Exception e) {
                // Ignore.
            }
        }
    }

    /**
     * Cancels a scheduled task.
     *
     * @param taskName Name of the task to cancel. Can be null.
     */
    public void cancelTask(final String taskName) {
        ensureWorkManager();
        if (workManager != null) {
            try {
                workManager.b(taskName);

                StringBuilder builder = new StringBuilder();
                builder.append("Cancelled ");
                builder.append(taskName);
                String cancelledTaskName = builder.toString();
            } catch (Exception e) {
                // Ignore.
            }

        }
    }

    @SuppressLint("RestrictedApi")
    public void schedule(p periodicWorkRequest) {
        ensureWorkManager();
        if (workManager != null) {
            try {
                // The first element of periodicWorkRequest.b() is the first argument. If b() is
                // empty, next() throws, the catch below drops the request, and nothing is
                // scheduled.
                workManager.e(periodicWorkRequest.b().iterator().next(), f_2.REPLACE, periodicWorkRequest);

                StringBuilder builder = new StringBuilder();
                builder.append("Scheduled ");
                builder.append(periodicWorkRequest.b());
                String scheduledTaskName = builder.toString();
            } catch (Exception e) {
                // Ignore.
            }

        }
    }

    @SuppressLint("RestrictedApi")
    public void schedule(n workRequest){
        ensureWorkManager();
        if (workManager != null) {
            try {
                // Same rule as the periodic overload: the first element of workRequest.b() is the
                // first argument, and an empty b() silently schedules nothing.
                workManager.f(workRequest.b().iterator().next(),
                    g_2.REPLACE, workRequest);

                StringBuilder builder = new StringBuilder();
                builder.append("Scheduled ");
                builder.append(workRequest.b());
                String scheduledTaskName = builder.toString();

            } catch (Exception e) {
                // Ignore.
            }

        }
    }

    /**
     * Availability holder passed to the wrapper on construction.
     */
    public static class Availability {
    }
}
