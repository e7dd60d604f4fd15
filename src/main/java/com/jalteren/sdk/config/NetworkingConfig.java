package com.jalteren.sdk.config;

public class NetworkingConfig extends SdkConfigSection {

    public NetworkingConfig(SdkConfigPreferences preferences) {
        super(preferences, "Networking");
    }

    /**
     * Request timeout is milliseconds, in case of null returns a reasonable default.
     *
     * @return request timeout in milliseconds.
     */
    public int getRequestTimeout() {
        // 10000 ms is 10 seconds.
        return this.getEntry("RequestTimeout").readValue().asInt(10000);
    }

    /**
     * Backoff delay multiplier for a request.
     *
     * @return internet config backoff multiplier value as float.
     */
    public float getRetryBackoffMultiplier() {
        // With the default of 2.0, each retry's delay is twice the one before.
        return this.getEntry("RetryBackoffMultiplier").readValue().asFloat(2.0f);
    }

    /**
     * Get the transport retry count for a request.
     *
     * @return retry count to use retrying a request if it timed out or failed.
     */
    public int getRetryCount() {
        // One retry by default, so a request gets at most two attempts.
        return this.getEntry("RetryCount").readValue().asInt(1);
    }

}
