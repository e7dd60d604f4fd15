package com.jalteren.sdk;

import androidx.work.ListenableWorker;

/**
 * Interface which defines JALTEREN contract for task, which could be synchronized withing scope of single application.
 */
public interface ISyncTask
{
    /**
     * Enum describe result of synchronization which could be returned by the
     * {@link com.jalteren.sdk.ISyncTask#sync()} method.
     */
    enum SyncResult
    {
        /**
         * This result indicates that synchronization was completed successfully.
         */
        SUCCESS(ListenableWorker.Result.success()),

        /**
         * This result indicates that synchronization was completed unsuccessfully and cannot be rescheduled for
         * asynchronous execution.
         */
        FAILURE(ListenableWorker.Result.failure()),

        /**
         * This result indicates that synchronization cannot be completed synchronously.
         */
        RESCHEDULE(ListenableWorker.Result.retry());

        /**
         * WorkManager result for this outcome: SUCCESS maps to success, FAILURE to failure (no
         * retry), RESCHEDULE to retry so the work runs again later.
         */
        public final ListenableWorker.Result gcmResult;

        SyncResult(ListenableWorker.Result gcmResult)
        {
            this.gcmResult = gcmResult;
        }

        /**
         * Returns the instance built once when the enum was initialised.
         */
        public ListenableWorker.Result getGcmResultCode()
        {
            return gcmResult;
        }
    }

    /**
     * Performs the synchronization.
     *
     * @return
     * 	Operation results.
     */
    SyncResult sync();

    /**
     * Method supposed to set extra parameters to synchronization process.
     *
     * @param extras
     * 	Parameters to set.
     */
    void setExtras(androidx.work.Data extras);

    /**
     * Implementation could specify task specific time limit for the synchronization if data will be downloaded with
     * metered connection.
     *
     * @return
     * 	Synchronization time limit in milliseconds or 0 for default.
     */
    long getMeteredSyncTimeoutMs();
}
