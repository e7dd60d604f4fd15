package com.jalteren.sdk.transport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalteren.sdk.ISyncTask;
import com.jalteren.sdk.ISynchronizedSyncTask;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.config.SdkConfigSyncTask;

import java.io.Closeable;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Worker implementation that knows how to work with tasks implementing the interfaces
 * {@link ISyncTask} and {@link ISynchronizedSyncTask}.<p> On metered connections a sync task
 * only runs if its metered sync timeout has passed since its last successful run.
 */
public class SyncTaskService extends Worker {

    public static final Logger LOG = LoggerFactory.getLogger(SyncTaskService.class);

    public final Context context;
    public ConnectivityManager cm;
    public RuntimeTracker tracker;

    /**
     * @param context    probably the android app context
     * @param parameters The worker parameters.
     */
    public SyncTaskService(final Context context, final WorkerParameters parameters) {
        super(context, parameters);
        this.context = context;
    }

    /**
     * Builds the input data that names the given task class.
     */
    @SuppressLint("RestrictedApi")
    public static androidx.work.Data getExtrasBundle(Class<? extends ISyncTask> taskClass) {
        androidx.work.Data.Builder builder = new androidx.work.Data.Builder();
        builder.putString("network_task_class_name", taskClass.getName());
        return builder.build();
    }

    /**
     * This is what actually executes the sync task.
     *
     * @return result of the task.
     */
    @Override
    public ListenableWorker.Result doWork() {
        cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Created on every run, so the runtime id check and any clearing happen on every run.
        this.tracker = new RuntimeTracker(this.getApplicationContext());

        final androidx.work.Data data = getInputData();

        final String taskClassName;
        if (data != null) {
            taskClassName = data.getString("network_task_class_name");
        } else {
            // Without input data the first tag is taken as the task class name, so such work must
            // carry at least one tag.
            taskClassName = getTags().iterator().next();
        }
        if (!TextUtils.isEmpty(taskClassName)) {
            final Context context = getApplicationContext();
            ListenableWorker.Result ret = ListenableWorker.Result.success();

            // When the SDK is not initialized, no task is loaded.
            if (!JalterenCore.isInitialized()) {
                return ListenableWorker.Result.retry();
            }

            ISyncTask task = null;
            // SdkConfigSyncTask is built directly. Other tasks need a public constructor taking a
            // Context, and any reflection failure leaves task null, which gives failure().
            if (SdkConfigSyncTask.class.getName().equals(taskClassName)) {
                task = new SdkConfigSyncTask(context);
            }
            else {
                try {
                    task = (ISyncTask) Class.forName(taskClassName).getConstructor(Context.class).newInstance(context);
                } catch (final Exception ex) {
                    // The task stays null and the work fails below.
                }
            }

            if (task == null) {
                ret = ListenableWorker.Result.failure();
            } else {
                ISyncTask.SyncResult result = null;
                boolean shouldSync;

                // Pass the input data on to the task.
                task.setExtras(data);

                final ISynchronizedSyncTask synchronizedTask = task instanceof
                        ISynchronizedSyncTask ? (ISynchronizedSyncTask) task : null;
                // Execute the task -- if synchronized then make sure we have the lock before
                // preceeding.
                if (synchronizedTask == null || synchronizedTask.acquireSyncLock()) {
                    try {

                        boolean hasSyncedRecently = false;
                        final boolean shouldLimitTimeFrame = androidx.core.net.ConnectivityManagerCompat.isActiveNetworkMetered(cm);
                        final long timeFrame = task.getMeteredSyncTimeoutMs();

                        // Look up when this task last synced successfully.
                        final String taskName = task.getClass().getName();
                        Long lastUpdated = null;
                        // The contains check tells a missing entry apart from a stored value.
                        // Times are elapsedRealtime values, which RuntimeTracker clears when the
                        // runtime id changes.
                        if (this.tracker.prefs.contains(taskName)) {
                            lastUpdated = this.tracker.prefs.getLong(taskName, -1);
                        }
                        if (lastUpdated != null) {
                            final long timeDelta = SystemClock.elapsedRealtime() - lastUpdated;
                            // The boundary is inclusive. For example, last sync at 10,000 ms, now
                            // 70,000 ms, timeout 60,000 ms gives a delta of 60,000, which counts
                            // as recent, so a metered run skips.
                            hasSyncedRecently = timeDelta <= timeFrame;
                        }

                        // Skip the sync on metered connections if it ran recently.
                        shouldSync = !shouldLimitTimeFrame || !hasSyncedRecently;
                        final String taskTag = task.getClass().getSimpleName();

                        // Determine if we need to update.
                        if (shouldSync) {
                            result = task.sync();

                            // Update the timestamp that we did this sync.
                            if (result == ISyncTask.SyncResult.SUCCESS) {
                                this.tracker.prefs.edit()
                                        .putLong(task.getClass().getName(), SystemClock.elapsedRealtime())
                                        .apply();
                            }
                        }

                        // The task is closed whether or not it synced, and before the lock is
                        // released. IOException is ignored, while other exceptions propagate after
                        // the finally block.
                        if (task instanceof Closeable) {
                            try {
                                ((Closeable) task).close();
                            } catch (final IOException ex) {
                                // Closing failures are ignored.
                            }
                        }
                    } finally {
                        // Release the lock if required
                        if (synchronizedTask != null) {
                            synchronizedTask.releaseSyncLock();
                        }
                    }
                }

                // A null result means the sync was skipped or the lock was not held.
                ret = result != null ? result.getGcmResultCode() : ListenableWorker.Result.success();
            }

            return ret;
        } else {
            // A missing or empty task class name fails the work.
            return ListenableWorker.Result.failure();
        }
    }

    /**
     * This class keeps the shared preferences in which the last successful sync time of each
     * task is stored.
     */
    public static class RuntimeTracker {

        public final SharedPreferences prefs;

        /**
         * Default Constructor. Clears the stored sync times when the runtime id changed.
         *
         * @param context A Context instance.
         */
        public RuntimeTracker(final Context context) {
            // Keys are task class names holding elapsedRealtime of the last success, plus
            // "runtime_id".
            this.prefs = context.getSharedPreferences("gcm_upload_times", Context.MODE_PRIVATE);
            final int runtimeId = computeRuntimeId(context);
            if (this.prefs.contains("runtime_id")) {
                final int id = this.prefs.getInt("runtime_id", 0);
                if (id != runtimeId) {
                    // SharedPreferences applies clear() before the other edits in the same editor,
                    // so the new runtime id survives the clear.
                    this.prefs.edit().clear().putInt("runtime_id", runtimeId).apply();
                }
            } else {
                this.prefs.edit().putInt("runtime_id", runtimeId).apply();
            }
        }

        /**
         * Determines an identifier for the current runtime. As long as this runtime identifier does
         * not change it is safe to assume that the measurements made against the last uptime
         * have
         * meaning.
         *
         * @param context A Context instance.
         * @return The semi-unique identifier.
         */
        public int computeRuntimeId(final Context context) {
            // Any change in this value discards all stored sync times.
            return context.hashCode();
        }
    }
}
