package com.jalteren.autolink;

import android.os.Bundle;

/**
 * Headunit connector.
 */
public abstract class HeadunitConnector {
    /**
     * The headunit connector listener.
     **/
    protected IHeadunitConnectorListener listener;

    /**
     * Connector for the headunit with a listener.
     **/
    public HeadunitConnector(final IHeadunitConnectorListener listener) {
        // Headunit is the usual listener. Its connected flag changes only when this connector
        // calls onConnected or onDisconnected.
        this.listener = listener;
    }

    /**
     * Start accessory (headunit) discovery and connection.
     **/
    public abstract void start();

    /**
     * Stops accessory (headunit) discovery and connection.
     **/
    public abstract void stop();

    /**
     * Connects to the headunit.
     *
     * @param headers The connection bundle.
     **/
    public abstract void connect(Bundle headers);

    /**
     * Disconnects from the headunit.
     **/
    public abstract void disconnect();
}
