package com.jalteren.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Provides an interface to the most common WorkManager methods.
 */
public class WorkManagerWrapper {
    public final Context context;
    public final Availability availability;
    public WorkManager workManager;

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
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != 0) {
            // Not available to obtain on this device.
            return;
        }

        workManager = WorkManager.getInstance(context);
    }

    /**
     * Cancels all scheduled tasks.
     */
    public void cancelAllTasks() {
        ensureWorkManager();
        if (workManager != null) {
            // Exceptions are swallowed, so callers cannot tell whether anything was cancelled.
            try {
                workManager.cancelAllWork();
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
                workManager.cancelUniqueWork(taskName);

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
    public void schedule(PeriodicWorkRequest periodicWorkRequest) {
        ensureWorkManager();
        if (workManager != null) {
            try {
                // The first element of periodicWorkRequest.b() is the first argument. If b() is
                // empty, next() throws, the catch below drops the request, and nothing is
                // scheduled.
                workManager.enqueueUniquePeriodicWork(periodicWorkRequest.getTags().iterator().next(), ExistingPeriodicWorkPolicy.REPLACE, periodicWorkRequest);

                StringBuilder builder = new StringBuilder();
                builder.append("Scheduled ");
                builder.append(periodicWorkRequest.getTags());
                String scheduledTaskName = builder.toString();
            } catch (Exception e) {
                // Ignore.
            }

        }
    }

    @SuppressLint("RestrictedApi")
    public void schedule(OneTimeWorkRequest workRequest){
        ensureWorkManager();
        if (workManager != null) {
            try {
                // Same rule as the periodic overload: the first element of workRequest.b() is the
                // first argument, and an empty b() silently schedules nothing.
                workManager.enqueueUniqueWork(workRequest.getTags().iterator().next(),
                    ExistingWorkPolicy.REPLACE, workRequest);

                StringBuilder builder = new StringBuilder();
                builder.append("Scheduled ");
                builder.append(workRequest.getTags());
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
