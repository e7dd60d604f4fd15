package com.jalteren.autolink.nissan;

/**
 * Sends responses to the Nissan headunit through the HAP service. NissanHeadunit casts its
 * connector to this type.
 */
interface HAPMessageSender
{
    void sendHapMessage(NissanHeadunitMessageResponse response);
}
