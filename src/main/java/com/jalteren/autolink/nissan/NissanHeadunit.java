package com.jalteren.autolink.nissan;

import com.jalteren.autolink.AutolinkContentResolver;
import com.jalteren.autolink.Headunit;
import com.jalteren.autolink.HeadunitConnector;
import com.jalteren.autolink.HeadunitMessageFactory;
import com.jalteren.autolink.HeadunitMessageHandler;

/**
 * Implements autolink protocol layer for NISSAN service. This class provides basic logic to send and receive messages
 * and convert message objects into byte array and vice versa. Headunit class can be customized by injecting custom implementations of
 * message handler and message factory components. You can inject components via setters:
 * setConnector(), setMessageHandler() and setMessageFactory()
 */
public final class NissanHeadunit extends Headunit
{
    static final String TAG = NissanHeadunit.class.getSimpleName();
    public static final String CONFIG_HAP_APP_NAME = "HAP_APP_NAME";

    private HeadunitConnector connector;
    private HeadunitMessageHandler messageHandler;
    private HeadunitMessageFactory messageFactory;

    /**
     * The default connector is created on first use and gets this head unit as its connection
     * listener.
     */
    @Override
    public final HeadunitConnector getConnector()
    {
        if (this.connector == null)
        {
            this.setConnector(new NissanHeadunitConnector(this));
        }
        return this.connector;
    }

    final void setConnector(final HeadunitConnector connector)
    {
        this.connector = connector;
    }

    @Override
    public final HeadunitMessageHandler getMessageHandler()
    {
        if (this.messageHandler == null)
        {
            // Created lazily with this head unit, so an injected handler has to be set before the
            // first call to keep it.
            this.setMessageHandler(new NissanHeadunitMessageHandler(this));
        }
        return this.messageHandler;
    }

    final void setMessageHandler(final HeadunitMessageHandler handler)
    {
        this.messageHandler = handler;
    }

    @Override
    public final HeadunitMessageFactory getMessageFactory()
    {
        if (this.messageFactory == null)
        {
            // Created lazily on first use; an injected factory replaces it only if set before the
            // first call.
            this.messageFactory = new NissanHeadunitMessageFactory();
        }
        return this.messageFactory;
    }

    final void setMessageFactory(final HeadunitMessageFactory factory)
    {
        this.messageFactory = factory;
    }

    @Override
    protected final void setContentResolver(final AutolinkContentResolver value)
    {
        super.setContentResolver(value);
    }

    /**
     * Whatever connector is stored here must implement HAPMessageSender, or this cast fails.
     * NissanHeadunitConnector does.
     */
    final void sendResponse(final NissanHeadunitMessageResponse response)
    {
        HAPMessageSender hapMessenger = (HAPMessageSender)this.connector;
        hapMessenger.sendHapMessage(response);
    }
}
