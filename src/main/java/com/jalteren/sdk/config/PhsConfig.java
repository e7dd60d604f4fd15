package com.jalteren.sdk.config;

public class PhsConfig extends SdkConfigSection {

    public PhsConfig(SdkConfigPreferences preferences) {
        super(preferences, "Phs");
    }

    /**
     * Get the upload interval in milliseconds.
     *
     * @return PHS upload interval in milliseconds.
     */
    public long getUploadInterval() {
        // 3600000 ms is one hour.
        return this.getEntry("UploadInterval").readValue().asLong(1000l * 60 * 60);
    }

    /**
     * Get the priority duration period in milliseconds.
     *
     * @return PHS priority sync duration period in milliseconds.
     */
    public long getPriorityDuration() {
        // 120000 ms is 2 minutes.
        return getEntry("PriorityDuration").readValue().asLong(1000L * 60 * 2);
    }

    /**
     * Get the priority upload interval in milliseconds.
     *
     * @return PHS priority upload interval in milliseconds.
     */
    public long getPriorityUploadInterval() {
        // This uses the same one-hour default as the normal upload interval.
        return getEntry("PriorityUploadInterval").readValue().asLong(1000l * 60 * 60);
    }

    /**
     * Get isCollectPhones from the server.
     *
     * @return sdk control value for isCollectPhones
     */
    public boolean isCollectionEnabled() {
        return getEntry("CollectionEnabled").readValue().asBoolean(true);
    }


}
