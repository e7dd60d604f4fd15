package com.jalteren.sdk.config;

/**
 * The "TrafficQuality" section of the SDK configuration.
 */
public class TrafficQualityConfig extends SdkConfigSection {

    public TrafficQualityConfig(SdkConfigPreferences preferences) {
        super(preferences, "TrafficQuality");
    }
}
