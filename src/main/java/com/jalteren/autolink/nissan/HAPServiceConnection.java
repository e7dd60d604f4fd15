package com.jalteren.autolink.nissan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The binding to Nissan's HAP (head-unit application) service. The service's binder interface is
 * not part of this build, so no headunit can be reached through a binding: a bound service is
 * logged and the link stays not connected, and messages to send are dropped with a warning.
 */
final class HAPServiceConnection implements ServiceConnection
{
    private static final Logger logger = LoggerFactory.getLogger(HAPServiceConnection.class);

    private final HAPCallback callback;

    /**
     * @param connector Connector that owns the binding
     * @param callback Receives the service's events for this binding
     */
    public HAPServiceConnection(NissanHeadunitConnector connector, HAPCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        logger.warn("HAP service {} bound, but its interface is not available: no headunit connected.", name);
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // The service went away; the binding itself is kept, as the system may restart it.
        this.callback.onDisconnected(false);
    }

    /**
     * Sends a message to the headunit.
     * @param messageId Id of the message being answered
     * @param payload Message data
     * @param contentType MIME type of the payload
     */
    public final void sendMessage(int messageId, byte[] payload, String contentType)
    {
        logger.warn("No headunit connected: message {} ({}, {} bytes) dropped.", messageId, contentType,
                payload == null ? 0 : payload.length);
    }
}
