package com.jalteren.sdk.config;

/**
 * Told when a section of the SDK configuration has changed.
 */
public interface SdkConfigurationChangedListener {
    void onSdkConfigurationChanged(SdkConfigSection changedSection);
}
