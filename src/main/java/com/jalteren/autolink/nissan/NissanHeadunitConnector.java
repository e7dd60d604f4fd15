package com.jalteren.autolink.nissan;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.jalteren.autolink.AutolinkController;
import com.jalteren.autolink.HeadunitConnector;
import com.jalteren.autolink.IHeadunitConnectorListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class NissanHeadunitConnector extends HeadunitConnector implements HAPMessageSender
{
    private static final Logger logger = LoggerFactory.getLogger(NissanHeadunitConnector.class);

    private HAPCallback hapCallback;
    private HAPServiceConnection hapConnection;

    /**
     * Initializes a new instance of the NissanHeadunitConnector class
     * @param connectorListener Listener that receives connection events
     */
    public NissanHeadunitConnector(IHeadunitConnectorListener connectorListener)
    {
        super(connectorListener);
    }

    /**
     * Starts listening for incoming connection requests
     */
    @Override
    public final void start()
    {
        // The connection is established in connect(), bound to the HAP service named by the app's
        // configuration (HAP_APP_NAME); without that name connect() ignores the attempt.
        Bundle config = AutolinkController.getInstance().getConfigMetadata();
        Bundle parameters = null;
        if (config != null && config.containsKey(NissanHeadunit.CONFIG_HAP_APP_NAME))
        {
            parameters = new Bundle();
            parameters.putString("connector.service_name", config.getString(NissanHeadunit.CONFIG_HAP_APP_NAME));
        }
        this.connect(parameters);
    }

    /**
     * Attempts to connect to the head unit.
     */
    @Override
    public final void connect(Bundle parameters)
    {
        // Without parameters there is no service name to bind to, so the call is ignored and the
        // current connection is left unchanged.
        if (parameters == null)
        {
            logger.warn("Connection parameters are null.");
            return;
        }

        Context ctx = AutolinkController.getInstance().getContext();

        // Free resources used by the current connection (if any)
        if (this.hapConnection != null)
        {
            // An earlier binding is released first, so reconnecting never leaves two live bindings
            // to the service.
            ctx.unbindService(this.hapConnection);
            this.hapConnection = null;
            this.hapCallback = null;
        }

        // Bind to HAP Service
        this.hapCallback = new HAPCallback(this);
        // The callback and the connection are replaced together, so replies never reach a callback
        // from an earlier binding.
        this.hapConnection = new HAPServiceConnection(this, this.hapCallback);

        // Service name from the connection parameters
        String serviceName = parameters.getString("connector.service_name");

        Intent serviceIntent = new Intent(serviceName);
        // A service is bound by its component (Android 5+): the installed service that answers the name.
        ResolveInfo service = ctx.getPackageManager().resolveService(serviceIntent, 0);
        if (service != null)
        {
            serviceIntent.setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
        }
        // With flags 0 the bind does not create the service; the connection is only delivered once
        // the service is running.
        boolean bindSuccess = service != null && ctx.bindService(serviceIntent, this.hapConnection, 0);
        logger.debug("{}", bindSuccess ? "Binding to HAP service." : "Cannot bind to HAP service.");
        if (service == null)
        {
            // Nothing was bound, so there is no connection to release later.
            this.hapConnection = null;
            this.hapCallback = null;
        }
    }

    /**
     * Attempts to disconnect from the head unit
     */
    @Override
    public final void disconnect()
    {
        Context context = AutolinkController.getInstance().getContext();

        // Release connection
        if (this.hapConnection != null)
        {
            context.unbindService(this.hapConnection);
            this.hapConnection = null;
        }
        // The callback is cleared even when no connection was bound, and the listener is told
        // about the disconnect in both cases.
        this.hapCallback = null;

        // Fire disconnected event
        if (this.listener != null)
        {
            this.listener.onDisconnected();
        }
    }

    /**
     * Stops listening for incoming connection.
     */
    @Override
    public final void stop()
    {
        // Disconnect from the service
        this.disconnect();
    }

    /**
     * HAPServiceConnection callback
     */
    final void hapServiceConnected()
    {
        if (this.listener != null)
        {
            this.listener.onConnected();
        }
    }

    /**
     * HAPService disconnected callback
     * @param stop Whether the connection should be terminated
     */
    final void hapServiceDisconnected(boolean stop)
    {
        // Only a stop request tears down the binding; otherwise the listener is just told that the
        // service went away and the binding is kept.
        if (stop == true)
        {
            this.stop();
        }
        else
        {
            if (this.listener != null)
            {
                this.listener.onDisconnected();
            }
        }
    }

    /**
     * HAPService received message callback
     * @param messageId Message id
     * @param name Message name
     * @param contentType Content type of the message
     */
    final void hapServiceMessageReceived(int messageId, String name, String contentType)
    {
        if (this.listener != null)
        {
            // Only id, name and content type arrive here; the listener gets null as the message
            // data.
            this.listener.onDataReceived(messageId, name, null, contentType);
        }
    }

    /**
     * Sends a response to the head unit via HAP.
     * @param response The response instance
     */
    @Override
    public final void sendHapMessage(final NissanHeadunitMessageResponse response)
    {
        // A response for a disconnected head unit is dropped with a warning and the listener is
        // not notified.
        if (this.hapConnection == null)
        {
            logger.warn("Can't deliver a message. Headunit is disconnected.");
        }
        else
        {
            this.hapConnection.sendMessage(response.getId(), response.getPayload(), response.getContentType());
            if (this.listener != null)
            {
                // The sent event is raised only after the message was handed to the service
                // connection.
                this.listener.onDataSent(response.getId(), null, response.getPayload(), response.getContentType());
            }
        }
    }
}
