package com.jalteren.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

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
                // The unique name is the request's own tag (see uniqueName).
                workManager.enqueueUniquePeriodicWork(uniqueName(periodicWorkRequest), ExistingPeriodicWorkPolicy.REPLACE, periodicWorkRequest);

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
                // Same rule as the periodic overload.
                workManager.enqueueUniqueWork(uniqueName(workRequest),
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
     * The tag the caller added (the name cancelTask is given), not the worker class name that every request also
     * carries as a tag: requests of one worker class must not replace each other.
     */
    @SuppressLint("RestrictedApi")
    public static String uniqueName(WorkRequest request) {
        for (String tag : request.getTags()) {
            if (!tag.equals(request.getWorkSpec().workerClassName)) {
                return tag;
            }
        }
        return request.getTags().iterator().next();
    }

    /**
     * Availability holder passed to the wrapper on construction.
     */
    public static class Availability {
    }
}
