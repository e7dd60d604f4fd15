package com.jalteren.autolink.nissan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The binding to Nissan's HAP (head-unit application) service: once bound, the service gets this
 * binding's callback and the connector is told; messages are sent through the service.
 */
final class HAPServiceConnection implements ServiceConnection
{
    private final NissanHeadunitConnector connector;
    private final HAPCallback callback;
    private IHAPService service;

    /**
     * @param connector Connector that owns the binding
     * @param callback Receives the service's events for this binding
     */
    public HAPServiceConnection(NissanHeadunitConnector connector, HAPCallback callback)
    {
        this.connector = connector;
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        this.service = IHAPService.Stub.asInterface(service);
        this.service.registerCallback(this.callback);
        this.connector.hapServiceConnected();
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
        this.service.sendMessage(messageId, payload, contentType);
    }
}
