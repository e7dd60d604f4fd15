package com.jalteren.sdk.config;

public class NotificationConfig extends SdkConfigSection {

    public NotificationConfig(SdkConfigPreferences preferences) {
        super(preferences, "NotificationEvents");
    }

    /**
     * check if parking event-related notifications enabled and needs to be displayed
     *
     * @return true if "NotifyParkingEvents" flag is not set to false
     */
    public boolean isNotificationParkingEventEnabled() {
        // This defaults to true, so notifications stay on until "false" is stored.
        return this.getEntry("NotifyParkingEvents").readValue().asBoolean(true);
    }

    /**
     * Setter for enabling and disabling parking event-related notifications
     */
    public void setNotificationParkingEventEnabled(boolean enabled) {
        // The flag is written as the string "true" or "false".
        this.getEntry("NotifyParkingEvents").writeValue(Boolean.toString(enabled));
    }
}
