package com.jalteren.sdk;

/**
 * Interface which defines JALTEREN contract for task which should be synchronized withing shared scope of multiple
 * applications.
 */
public interface ISynchronizedSyncTask extends ISyncTask
{
    /**
     * This method should implement algorithm of capturing synchronization lock before proceeding.
     *
     * @return
     * 	<code>true</code> if lock capture succeeded and synchronization could proceed, <code>false</code> otherwise.
     */
    boolean acquireSyncLock();

    /**
     * Performs the synchronization.
     *
     * @return
     * 	Operation results.
     */
    SyncResult sync();

    /**
     * Releases the synchronization lock captured by {@link ISynchronizedSyncTask#acquireSyncLock()}.
     */
	void releaseSyncLock();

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
