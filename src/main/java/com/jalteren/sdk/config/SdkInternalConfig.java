package com.jalteren.sdk.config;

public class SdkInternalConfig extends SdkConfigSection {

    public SdkInternalConfig(SdkConfigPreferences preferences) {
        super(preferences, "SdkConfig");
    }

    /**
     * Get refresh interval in milliseconds.
     *
     * @return SDK config refresh interval in milliseconds.
     */
    public long getRefreshInterval() {
        // 1000 * 60 * 60 * 4 = 14400000 ms, 4 hours. The product still fits in an int.
        return this.getEntry("RefreshInterval").readValue().asLong(1000 * 60 * 60 * 4);
    }

}
