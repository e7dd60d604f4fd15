package com.jalteren.autolink;

import com.jalteren.autolink.messages.HeadunitCapabilitiesNotification;

/**
 * Headunit capabilities.
 */
public class HeadunitCapabilities {
    /**
     * All three fields are immutable after construction and are not null-checked.
     */
    private final String uid;
    private final String vendorName;
    private final String type;

    /**
     * Headunit capabilities.
     *
     * @param uid The unique id of the headunit.
     * @param vendorName The vendor name or brand.
     * @param type The type of the headunit.
     */
    public HeadunitCapabilities(final String uid, final String vendorName, final String type) {
        this.uid = uid;
        this.vendorName = vendorName;
        this.type = type;
    }

    /**
     * Gets the headunit unique id.
     *
     * @return The unique id.
     */
    public final String getUniqueId() { return this.uid; }

    /**
     * Gets the headunit vendor name.
     *
     * @return The vendor name.
     */
    public final String getVendorName() { return this.vendorName; }

    /**
     * Gets the headunit type.
     *
     * @return The headunit type.
     */
    public final String getHeadunitType() { return this.type; }

    /**
     * Create headunit capabilities object from capabilities notification.
     *
     * @param notification The capabilities notification received by the headunit.
     * @return The headunit capabilities object.
     */
    final static HeadunitCapabilities fromNotification(HeadunitCapabilitiesNotification notification) {
        // Get capabilities from notification.
        final String uid = notification.getUniqueId();
        // The notification's vendor name is stored as the vendor name.
        final String brand = notification.getVendorName();
        final String type = notification.getHeadunitType();

        // Values pass through unchanged, so a missing field in the notification stays null here.
        return new HeadunitCapabilities(uid, brand, type);
    }
}
