package com.jalteren.sdk.datastream;

import android.content.Context;

import com.jalteren.sdk.Shutdownable;
import com.jalteren.sdk.config.DataStreamConfig;
import com.jalteren.sdk.config.PhsConfig;
import com.jalteren.sdk.config.SdkConfigSection;
import com.jalteren.sdk.config.SdkConfigurationChangedListener;

/**
 * Accepts data stream items and schedules their upload.
 */
public class DataStreamController implements Shutdownable, IDataStreamController, SdkConfigurationChangedListener {

    public final DataStreamThread writer;
    public final DataStreamScheduler scheduler;

    public final DataStreamConfig config;

    /**
     * Creates controller for data stream feature.
     *
     * @param context Current application context.
     * @param dsConfig Data stream config.
     * @param phsConfig PHS config.
     * @param forceCache Flag passed to the scheduler.
     */
    public DataStreamController(Context context, DataStreamConfig dsConfig, PhsConfig phsConfig, boolean forceCache) {
        this(new DataStreamThread(context), new DataStreamScheduler(context, dsConfig, phsConfig, forceCache), dsConfig);
    }

    public DataStreamController(DataStreamThread writer, DataStreamScheduler scheduler,
                                DataStreamConfig config) {
        this.writer = writer;
        this.scheduler = scheduler;
        this.config = config;
    }

    /**
     * Starts own thread and schedules upload routine when needed.
     */
    public void initialize() {
        // An already running writer means initialize has run, and returning keeps the listener
        // from being registered twice.
        if (writer.isAlive()) {
            return;
        }

        writer.start();
        // Upload is scheduled here only if enabled at start. Enabling it later is handled by
        // onSdkConfigurationChanged.
        if (config.isEnabled()) {
            scheduler.schedule();
        }

        config.registerChangeListener(this);
    }

    /**
     * Puts item to the outgoing queue. If data stream is disabled in configuration or the thread is not running — item ignored.
     *
     * @param item The data stream item.
     */
    @Override
    public void offer(DataStreamItem<?> item) {
        // Items offered before initialize or after the writer stops are dropped silently.
        if (!config.isEnabled() || !writer.isAlive()) {
            return;
        }

        writer.enqueue(item);
    }

    /**
     * Listens for SDK config changes: schedules upload when data stream is enabled.
     * @param changedSection Changed configuration section.
     */
    @Override
    public void onSdkConfigurationChanged(SdkConfigSection changedSection) {
        if (!(changedSection instanceof DataStreamConfig)) {
            return;
        }

        boolean enabled = ((DataStreamConfig) changedSection).isEnabled();
        // Disabling does not cancel scheduled uploads here. Only shutdown stops the scheduler.
        if (!enabled) {
            return;
        }

        scheduler.schedule();
    }

    @Override
    public void shutdown() {
        // The listener is removed first, so a config change during shutdown cannot reschedule
        // uploads.
        config.unregisterChangeListener(this);
        scheduler.shutdown();

        // quit is called only on a running writer.
        if (!writer.isAlive()) {
            return;
        }

        writer.quit();
    }
}
