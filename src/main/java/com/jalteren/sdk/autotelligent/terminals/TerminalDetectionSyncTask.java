package com.jalteren.sdk.autotelligent.terminals;

import android.content.Context;
import android.location.Location;

import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.ISyncTask;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.TripLibraryManager;
import com.jalteren.sdk.model.JsonRestEntityBase;

import java.io.Closeable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TerminalDetectionSyncTask implements ISyncTask, Closeable
{
    public static final Logger logger = LoggerFactory.getLogger(TerminalDetectionSyncTask.class);

    public final TerminalLogStore terminalLogStore;
    public final TripLibraryManager tripLibraryManager;

    public TerminalDetectionSyncTask(Context context)
    {
        this(new TerminalLogStore(context), JalterenCore.getTripLibraryManager());
    }

    public TerminalDetectionSyncTask(TerminalLogStore terminalLogStore, TripLibraryManager tripLibraryManager)
    {
        this.terminalLogStore = terminalLogStore;
        this.tripLibraryManager = tripLibraryManager;
    }

    @Override
    public void setExtras(androidx.work.Data extras)
    { /* No params */ }

    @Override
    public long getMeteredSyncTimeoutMs()
    { return 0; }

    @Override
    public SyncResult sync()
    {
        final TerminalLogStore.LogSnapshot snapshot = terminalLogStore.getSnapshot();
        // Only uploads when at least one terminal is cached; plain samples alone wait for a later
        // sync.
        if (snapshot != null && snapshot.terminals != null && snapshot.terminals.size() > 0)
        {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            final Runnable countDown = new Runnable()
            {
                @Override
                public void run()
                {
                    countDownLatch.countDown();
                }
            };

            final TripLibraryManager.TripLibraryUploadLearnedLocationsOptions options =
                new TripLibraryManager.TripLibraryUploadLearnedLocationsOptions(
                    snapshot.historicalLocations,
                    snapshot.terminals);

            final ICancellable request = tripLibraryManager.uploadLearnedLocations(options,
                new TripLibraryManager.ITripLibraryUploadListener()
                {
                    @Override
                    public void onResult(JsonRestEntityBase jsonRestEntityBase)
                    {
                        // Only a successful upload deletes the snapshot's id range; after an error
                        // the rows stay and are sent again next sync.
                        terminalLogStore.removeSnapshot(snapshot);
                        countDown.run();
                    }

                    @Override
                    public void onError(com.jalteren.sdk.Error error)
                    {
                        countDown.run();
                    }
                });

            try
            {
                // Blocks this sync thread for at most 45 seconds; on timeout or interrupt the
                // request is cancelled and the rows are kept.
                countDownLatch.await(45, TimeUnit.SECONDS);
            }
            catch (InterruptedException e) { }
            finally
            {
                // Runs on every path, including after a result has already arrived.
                request.cancel();
            }
        }

        // SUCCESS is reported even after an error or timeout; retry comes from the rows left in
        // the store.
        return ISyncTask.SyncResult.SUCCESS;
    }

    @Override
    public void close()
    {
        terminalLogStore.close();
    }
}
