/*
 * Uploads the client events cached by EventRecorder and deletes them once the upload succeeds.
 * sync reads every IClientEvent from the "clientevents" cache and serializes each one with the
 * serializer named in its SerializeWith annotation. It groups the lines by annotation group,
 * reports them through AnalyticsManager, and blocks up to 30 seconds for the answer. close must
 * follow sync: it deletes the entries sync read only after a successful report, and it always
 * releases the cache.
 */
package com.jalteren.sdk.tools.edust;

import android.content.Context;

import com.jalteren.sdk.AnalyticsManager;
import com.jalteren.sdk.ISyncTask;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.cache.CacheManagerBuilder;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.cache.store.BackingStoreFactory;
import com.jalteren.sdk.model.ReportDataResponse;
import com.jalteren.sdk.model.ReportDataResult;

import androidx.work.Data;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventSyncTask  implements ISyncTask, Closeable {

    public static final Logger logger = LoggerFactory.getLogger(EventSyncTask.class);
    /**
     * Shared by every task in the process; each serializer class is created once and reused by
     * class name.
     */
    public static final Map<String, IClientEventSerializer> serializers = new HashMap<>();
    public final ICacheManager cacheManager;
    public final AnalyticsManager analyticsManager;

    /**
     * Set only by the success callback, so it stays false after an error, a timeout or an empty
     * cache.
     */
    public boolean uploadSucceeded;
    /**
     * The events that sync read from the cache; only these are removed after a successful upload.
     */
    public List cacheEntries;

    /**
     * Opens the same "clientevents" store that ClientEvents writes to.
     */
    public EventSyncTask(Context context){
        this(new CacheManagerBuilder()
                    .setKeepCacheInMemory(false)
                    .setBackingStore(new BackingStoreFactory()
                            .getDefault(context, "clientevents"))
                    .build(),
                JalterenCore.getAnalyticsManager());
    }

    /**
     * Takes the cache and the analytics manager as arguments, so both can be supplied from
     * outside.
     */
    public EventSyncTask(ICacheManager cacheManager, AnalyticsManager analyticsManager) {
        this.cacheManager = cacheManager;
        this.analyticsManager = analyticsManager;
    }

    @Override
    public void close() throws IOException {
        // On failure or timeout the cached events are kept, so a later sync can retry them. Events
        // recorded since sync read the cache stay for the next sync.
        if (uploadSucceeded) {
            // Recomputes each key from the entry's hashCode in the same format EventRecorder used
            // to store it.
            for (Object entity : cacheEntries) {
                // the key EventRecorder gave the event
                cacheManager.remove(String.format(Locale.US, "evt_%d", entity.hashCode()));
            }
        }
        cacheManager.release();
    }

    @Override
    public ISyncTask.SyncResult sync() {
        cacheEntries = cacheManager.getAll(IClientEvent.class);
        // An empty or null cache counts as success without contacting the server. uploadSucceeded
        // stays false, so close removes nothing.
        if(cacheEntries == null || cacheEntries.size() == 0) {
            return SyncResult.SUCCESS;
        }
        Map<String, List<String>> data = new HashMap<>();

        for (Object entity : cacheEntries) {
            IClientEvent clientEvent = (IClientEvent) entity;
            // Events without SerializeWith are not uploaded, but a successful upload still removes
            // them with the rest that were read.
            if (!clientEvent.getClass().isAnnotationPresent(SerializeWith.class)) {
                continue;
            }

            SerializeWith serializeWithAnnotation = clientEvent.getClass()
                    .getAnnotation(SerializeWith.class);
            @SuppressWarnings("unchecked")
            Class<? extends IClientEventSerializer> serializerClass =
                    (Class<? extends IClientEventSerializer>) serializeWithAnnotation.serializer();

            IClientEventSerializer serializer;
            if (serializers.containsKey(serializerClass.getName())) {
                serializer = serializers.get(serializerClass.getName());
            } else {
                try {
                    // newInstance needs an accessible no-argument constructor. If creation fails,
                    // the event is skipped and nothing is cached, so the next event of that class
                    // tries again.
                    serializer = serializerClass.newInstance();
                    serializers.put(serializerClass.getName(), serializer);
                } catch (Exception e) {
                    serializer = null;
                }
            }

            if (serializer == null) {
                continue;
            }

            if (!data.containsKey(serializeWithAnnotation.group())) {
                data.put(serializeWithAnnotation.group(), new ArrayList<String>());
            }

            // A serializer may return null, and that null is added to the group list as it is.
            data.get(serializeWithAnnotation.group()).add(serializer.serialize(clientEvent));
        }

        // The payload nests as a one-element list holding a map with key "data", whose value is a
        // one-element list holding the group map. For example, two activity events give [{data:
        // [{ActivityRecognition: [line1, line2]}]}].
        final ArrayList<Map<String,List<String>>> reportDataset = new ArrayList<>();
        reportDataset.add(data);

        ArrayList<Map<String,Object>> postData = new ArrayList<>();
        postData.add(new HashMap<String, Object>());
        postData.get(0).put("data", reportDataset);

        AnalyticsManager.ReportDataOptions packageOptions =
                new AnalyticsManager.ReportDataOptions("AutoTelligent", "1.9.4","EDUST");
        packageOptions.setCustomParameters(postData);

        final CountDownLatch latch = new CountDownLatch(1);

        analyticsManager.reportData(packageOptions, new AnalyticsManager.IReportDataListener() {
            @Override
            public void onResult(ReportDataResponse o) {
                ReportDataResult dataResult = o.getResult();
              
                logger.info("Data report call succeeded - flushing data");
                // Set on any success callback, whatever the response result holds.
                uploadSucceeded =true;
                latch.countDown();
            }

            @Override
            public void onError(com.jalteren.sdk.Error error) {
                logger.info("Data report call failed");
                latch.countDown();
            }
        });

        // wait for request to complete
        try {
            // Waits at most 30 seconds; if no success callback has arrived by then, FAILURE is
            // returned.
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }

        return uploadSucceeded ? SyncResult.SUCCESS : SyncResult.FAILURE;
    }

    @Override
    public long getMeteredSyncTimeoutMs() {
        return 0l;
    }

    /**
     * Sync extras are ignored.
     */
    @Override
    public void setExtras(Data syncExtras) {

    }
}
