package com.jalteren.sdk.config;

import java.util.concurrent.TimeUnit;

public class DataStreamConfig extends SdkConfigSection {

    /**
     * This value is kept in memory and not read from the section's entries. It starts at 300
     * seconds, 5 minutes.
     */
    public long initialSyncMaxSeconds;

    public DataStreamConfig(SdkConfigPreferences preferences) {
        super(preferences, "DataStream");
        this.initialSyncMaxSeconds = TimeUnit.MINUTES.toSeconds(5);
    }

    /**
     * Max delay in seconds for the initial sync request to complete
     *
     * @return the max delay for the initial sync request to complete
     */
    public long getInitialSyncMaxSeconds() {
        return this.initialSyncMaxSeconds;
    }

    /**
     * Min delay in seconds for the initial sync request to complete; the value is ignored.
     */
    public void setInitialSyncMinSeconds(long value) {
    }

    /**
     * Set the max delay in seconds for the initial sync request to complete
     *
     * @param value, seconds
     */
    public void setInitialSyncMaxSeconds(long value) {
        // The value is not checked, so zero or a negative value is kept as given.
        this.initialSyncMaxSeconds = value;
    }

    /**
     * Get data stream status.
     *
     * @return whether the data stream is enabled.
     */
    public boolean isEnabled() {
        return this.getEntry("Enabled").readValue().asBoolean(true);
    }

    /**
     * Get data sync interval in milliseconds.
     *
     * @return data sync interval in milliseconds.
     */
    public long getSyncInterval() {
        // The default is 45 * 60 * 1000 = 2700000 ms, 45 minutes.
        return this.getEntry("UploadInterval").readValue().asLong(45 * 60 * 1000);
    }
}
