/*
 * Runs a background looper thread that caches offered stat entries and uploads them on a fixed
 * interval. offer() hands each entry to the thread's handler, which stores it through the cache
 * controller, so cache writes happen one at a time on this thread. UploadRunnable calls
 * onUploadTriggered every uploadIntervalMs and then reschedules itself. Each upload packs the
 * cached entries into size-limited groups with UploadableStatAdapter and sends them through the
 * analytics manager, and it clears them only on success. start() must run first, because the
 * handler only exists once the looper is prepared.
 */
package com.jalteren.sdk.stats;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.jalteren.sdk.AnalyticsManager;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.model.ReportDataResponse;
import com.jalteren.sdk.config.AnalyticsConfig;
import com.jalteren.sdk.stats.adapter.UploadableStatAdapter;
import com.jalteren.sdk.utils.ConfigurationAdapter;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class StatsUploadController extends HandlerThread {
    private static final String NAME = StatsUploadController.class.getSimpleName();
    private static final Logger logger = LoggerFactory.getLogger(StatsUploadController.class);

    private static final int EVENT_NEW_STAT = 1;
    public static final String PROPERTY_DEVICE_FAMILY = "family";
    public static final String PROPERTY_HARDWARE_ID = "id";
    public static final String PROPERTY_DEVICE_OS = "os";

    /**
     * Added to the interval for each attempt when computing how long cached entries are kept.
     */
    private static final long MAX_UPLOAD_CALLBACK_DELAY_MS = 500;

    private final AnalyticsManager analyticsManager;
    private final StatsCacheController cacheController;
    private final Runnable uploadRunnable;
    private final long uploadIntervalMs;
    private final String hardwareId;
    private final String deviceFamily;
    private Handler handler;

    /**
     * Takes the manager and config from JalterenCore and passes a null cache, so the other
     * constructor builds its own.
     */
    public StatsUploadController(Context context) {
        this(context,
                null,
                JalterenCore.getAnalyticsManager(),
                JalterenCore.getConfiguration().getAnalyticsConfig());
    }

    public StatsUploadController(Context context, StatsCacheController cacheController, AnalyticsManager analyticsManager, AnalyticsConfig analyticsConfig) {
        super(NAME, Process.THREAD_PRIORITY_BACKGROUND);

        uploadIntervalMs = analyticsConfig.getSyncInterval();

        if (cacheController == null) {
            // Keeps entries long enough for the first try plus every retry, each taking one
            // interval plus callback slack. For example, a 60000 ms interval with 2 retries gives
            // (60000 + 500) * 3 = 181500 ms.
            long statEntryRetentionTimeMs = (uploadIntervalMs + MAX_UPLOAD_CALLBACK_DELAY_MS)
                    * (analyticsConfig.getFailedUploadRetryCount() + 1);
            this.cacheController = new StatsCacheController(context, statEntryRetentionTimeMs);
        }
        else {
            this.cacheController = cacheController;
        }

        this.analyticsManager = analyticsManager;

        uploadRunnable = new UploadRunnable();
        hardwareId = new ConfigurationAdapter().getHardwareId();
        deviceFamily = getDeviceFamily(context);
    }

    /**
     * True only between start() and the thread's end, not once the handler is ready.
     */
    public boolean isActive() {
        return isAlive();
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        // Runs on this thread, so the no-argument Handler binds to this thread's looper and every
        // cacheEntry call runs here in order.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case EVENT_NEW_STAT:
                        cacheController.cacheEntry((StatEntry) msg.obj);
                        break;
                }
            }
        };
        // The first upload comes one full interval after start, not at once.
        handler.postDelayed(uploadRunnable, uploadIntervalMs);
        logger.trace("Ready.");
    }

    @Override
    public boolean quit() {
        logger.trace("Stopped.");
        return super.quit();
    }

    public void offer(StatEntry entry) {
        logger.trace("New stat offered.");
        // Until onLooperPrepared has run, entries are dropped rather than queued.
        if (handler == null) {
            logger.trace("Not ready, offer declined.");
            return;
        }

        final Message msg = handler.obtainMessage(EVENT_NEW_STAT);
        msg.obj = entry;

        // Only enqueues; the entry reaches the cache later, on the background thread.
        msg.sendToTarget();
    }

    synchronized void onUploadTriggered() {
        logger.trace("Upload triggered.");

        // Returning early still lets UploadRunnable reschedule, so the upload is retried next
        // tick.
        if (!JalterenCore.isReady() || UserPreferences.getDeviceId().isEmpty()) {
            logger.trace("SDK not ready for upload.");
            return;
        }

        List<Object> cachedItems = cacheController.getCachedEntries();
        // A null cache list is treated as empty.
        int itemsCount = cachedItems != null ? cachedItems.size() : 0;

        logger.trace("Found {} items in cache.", itemsCount);
        if (itemsCount <= 0) {
            logger.trace("Nothing to upload.");
            return;
        }

        logger.trace("Adding items from cache.");
        List<Map<String, Object>> data = new ArrayList<>();
        // The first entry seeds a group. Each later entry is appended to the current group until
        // the size limit refuses one, and that entry then starts a new group. With A, B, C, where
        // C would overflow, data becomes [{A,B}, {C}]. Each group's top-level fields come from its
        // first entry.
        Map<String, Object> uploadableStatEntry = UploadableStatAdapter.createUploadableEntry((StatEntry) cachedItems.get(0));
        data.add(uploadableStatEntry);

        for (int i = 1; i < itemsCount; i++) {
            StatEntry entry = (StatEntry) cachedItems.get(i);
            boolean added = UploadableStatAdapter.addUploadableStatEntry(uploadableStatEntry, entry);
            if (!added) {
                uploadableStatEntry = UploadableStatAdapter.createUploadableEntry(entry);
                data.add(uploadableStatEntry);
            }
        }

        // The list of groups becomes the custom parameters, and device family, hardware id and a
        // fixed OS value are added next to it.
        AnalyticsManager.ReportDataOptions options = new AnalyticsManager
                .ReportDataOptions("sdk", "1.0", "cellSignal")
                .setCustomParameters(data)
                .addCustomParameter(PROPERTY_DEVICE_FAMILY, deviceFamily)
                .addCustomParameter(PROPERTY_HARDWARE_ID, hardwareId)
                .addCustomParameter(PROPERTY_DEVICE_OS, "a");
        // The uploaded entries are cleared only on a successful result. On error they stay cached
        // for the next tick; entries cached during the upload stay either way.
        analyticsManager.reportData(options, new AnalyticsManager.IReportDataListener() {
            @Override
            public final void onResult(ReportDataResponse data) {
                logger.trace("Upload successful. Clearing cached entries.");
                // Clears exactly the list read at the start of this upload.
                cacheController.clearCachedEntries(cachedItems);
            }

            @Override
            public final void onError(com.jalteren.sdk.Error error) {
                // Only logged; nothing is removed or rescheduled here.
                logger.trace("Upload error: {}", error.toString());
            }
        });
    }

    /**
     * Returns the TelephonyManager phone type constant as a decimal string, for example
     * PHONE_TYPE_GSM gives "1".
     */
    private String getDeviceFamily(Context context) {

        TelephonyManager systemService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int deviceFamily = systemService.getPhoneType();

        return Integer.toString(deviceFamily);
    }

    private class UploadRunnable implements Runnable {
        @Override
        public void run() {
            onUploadTriggered();
            // Reschedules after each run, whether or not an upload was sent, so the interval is
            // counted from the end of the previous run.
            handler.postDelayed(this, uploadIntervalMs);
        }
    }
}
