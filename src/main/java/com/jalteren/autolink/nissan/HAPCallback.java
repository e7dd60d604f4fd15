package com.jalteren.autolink.nissan;

/**
 * Receives the HAP service's events for one binding and forwards them to the connector.
 */
final class HAPCallback
{
    private final NissanHeadunitConnector connector;

    /**
     * @param connector Connector that owns the binding
     */
    public HAPCallback(NissanHeadunitConnector connector)
    {
        this.connector = connector;
    }

    /**
     * A message arrived from the headunit.
     * @param messageId Message id
     * @param name Message name (the command URI)
     * @param contentType Content type of the message
     */
    public final void onMessageReceived(int messageId, String name, String contentType)
    {
        this.connector.hapServiceMessageReceived(messageId, name, contentType);
    }

    /**
     * The headunit went away.
     * @param stop Whether the connection should be terminated
     */
    public final void onDisconnected(boolean stop)
    {
        this.connector.hapServiceDisconnected(stop);
    }
}
