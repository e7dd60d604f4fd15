package com.jalteren.autolink.nissan;

/**
 * A Nissan headunit message that knows how to handle itself; NissanHeadunitMessageHandler
 * dispatches only messages of this type.
 */
interface INissanHeadunitMessage
{
    /**
     * Handles the message.
     * @param headunit Service that handled message
     * @param callback Receives the response to send back, or the error text
     */
    void handle(NissanHeadunit headunit, INissanHeadunitMessageCallback callback);
}
