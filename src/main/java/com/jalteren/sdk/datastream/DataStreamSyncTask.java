/*
 * Uploads stored data stream entries to the server. sync asks the store for pages limited to
 * maxPayloadBytes and parses each page's stored JSON strings. It wraps them, with the current call
 * state and SDK configuration, in a DataStreamSerializer and hands the resulting JSON to
 * SyncUploader, which blocks until the server answers or 30 seconds pass. A page is deleted only
 * after a successful upload, so failed pages stay stored for a later run. setExtras must run
 * before sync for the PHS flag to apply.
 */
package com.jalteren.sdk.datastream;

import android.content.Context;
import com.jalteren.sdk.datastream.DataStreamStore.DataStreamPage;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.ISyncTask;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.SdkConstants;
import com.jalteren.sdk.config.AnalyticsConfig;
import com.jalteren.sdk.telephony.CallStateTracker;
import com.jalteren.sdk.telephony.ConnectivityMonitor;
import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.CollectionUtils;

import androidx.work.Data;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.Closeable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads data from local storage and uploads it to the server.
 */
public class DataStreamSyncTask implements ISyncTask, Closeable {

    public static final Logger LOG = LoggerFactory.getLogger(DataStreamSyncTask.class);
    /**
     * 50 KB is 51,200 bytes. maxPayloadBytes subtracts 1024 times the encoder's average bytes per
     * char, truncated to a long, so an average of 1.1 leaves 51,200 - 1024 = 50,176.
     */
    private static final long INGEST_PAYLOAD_LIMIT_KB = 50; // maximum size of a JSON payload batch in KB

    // The payload limit is reduced by 1024 characters' worth of bytes.
    public static final long maxPayloadBytes = (INGEST_PAYLOAD_LIMIT_KB * 1024) - (1024 * (long) SdkConstants.UTF_8.newEncoder().averageBytesPerChar());
    /**
     * Set when the class loads and refreshed at the end of every sync pass that reaches the page
     * loop, whether or not any page was uploaded.
     */
    public static long lastSyncTime = System.currentTimeMillis();

    /**
     * Stays false until setExtras reads the phs_trigger extra.
     */
    public boolean triggeredByPhs;

    /**
     * Converts json string into {@link JsonObject}.
     */
    public CollectionUtils.IFunction<String, JsonObject> jsonObjectParser = new CollectionUtils.IFunction<String, JsonObject>() {
        @Override
        public JsonObject apply(String source) {
            // Reads the parser field at call time, so it works once the constructor has assigned
            // it. Input that is not a JSON object makes getAsJsonObject throw, and sync's per-page
            // catch absorbs the exception.
            JsonElement json = parser.parse(source);
            return json.getAsJsonObject();
        }
    };

    public final DataStreamStore store;
    public final AnalyticsConfig analyticsConfig;
    public final SyncUploader uploader;
    public final CallStateTracker tracker;
    public final JsonParser parser;

    public DataStreamSyncTask(Context context) {
        this(new DataStreamStore(context), JalterenCore.getConfiguration().getAnalyticsConfig(), new SyncUploader(),
                new CallStateTracker(context, new ConnectivityMonitor(context)));
    }

    public DataStreamSyncTask(DataStreamStore store, AnalyticsConfig analyticsConfig,
                              SyncUploader uploader, CallStateTracker tracker) {
        this.store = store;
        this.analyticsConfig = analyticsConfig;
        this.uploader = uploader;
        this.tracker = tracker;
        parser = new JsonParser();
    }

    @Override
    public void close() {
        store.close();
    }

    @Override
    public long getMeteredSyncTimeoutMs() {
        return analyticsConfig.getMeteredSyncTimeout();
    }

    @Override
    public void setExtras(Data syncExtras) {
        triggeredByPhs = syncExtras.getBoolean("phs_trigger", false);
    }

    @Override
    public SyncResult sync() {
        List<DataStreamPage> pages = store.splitIntoPages(maxPayloadBytes);
        // Nothing stored means nothing to upload, and this is reported as success.
        if (pages.isEmpty()) {
            return SyncResult.SUCCESS;
        }

        // A PHS-triggered sync uploads only when items of type 2 are stored.
        if (triggeredByPhs && !store.hasType(2)) {
            return SyncResult.SUCCESS;
        }

        for (DataStreamPage page : pages) {
            try {
                // Converts raw json strings from store into JsonObject.
                List<JsonObject> entries = CollectionUtils.map(page.readEntries(), jsonObjectParser);
                // A new serializer for each page binds that page's entries and the call state read
                // at that moment.
                DataStreamSerializer dataStreamSerializer = new DataStreamSerializer(tracker.getCurrentState(), entries,
                        JalterenCore.getConfiguration(), JalterenCore.getAuthenticator());

                // Registering the serializer as the adapter for its own class makes toJson
                // delegate to it.
                String payload = new GsonBuilder()
                        .registerTypeAdapter(DataStreamSerializer.class, dataStreamSerializer)
                        .create()
                        .toJson(dataStreamSerializer);

                boolean isUploaded = uploader.send(payload);
                if (isUploaded) {
                    page.delete();
                }
            } catch (Exception ex) {
                // Continue posting batches w/ next page.
            }
        }

        lastSyncTime = System.currentTimeMillis();
        // Reports SUCCESS even when uploads failed; the unsent pages remain stored for the next
        // run.
        return SyncResult.SUCCESS;
    }

    /**
     * Controls sending requests to server.
     */
    public static class SyncUploader {

        public final RequestFactory transport;

        public boolean responded;
        public ICancellable request;

        public SyncUploader() {
            this(new RequestFactory());
        }

        public SyncUploader(RequestFactory transport) {
            this.transport = transport;
        }

        /**
         * Sends request. This is thread blocking operation.
         * @param payload Request payload.
         * @return True — successful execution.
         */
        public boolean send(final String payload) {
            // Cleared on each call so that a success from an earlier send cannot leak into this
            // result.
            responded = false;

            // Blocks until a response arrives or the wait times out.
            final CountDownLatch latch = new CountDownLatch(1);
            IJalterenRequest r = transport.sendDatastream(payload, new Response.Listener<JsonRestEntityBase>() {
                @Override
                public void onResponse(JsonRestEntityBase response) {
                    responded = true;
                    latch.countDown();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // An error only releases the latch; responded stays false, so send returns
                    // false.
                    latch.countDown();
                }
            });

            r.execute();
            request = r;

            try {
                // After a timeout, execution continues with responded still false unless the
                // success callback has already run.
                latch.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The request is cancelled below.
                Thread.currentThread().interrupt();
            } finally {
                // Cancelling in finally stops the request on success, error, timeout and interrupt
                // alike.
                request.cancel();
            }

            return responded;
        }
    }
}
