package com.jalteren.autolink;

/**
 * Headunit connection state.
 */
public enum AutolinkConnectionState {
    /**
     * The controller's state handler throws on UNKNOWN, while Headunit only logs it.
     */
    UNKNOWN,
    CONNECTED,
    DISCONNECTED
}
