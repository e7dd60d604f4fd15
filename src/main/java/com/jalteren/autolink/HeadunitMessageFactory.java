package com.jalteren.autolink;

/**
 * Builds the concrete HeadunitMessage from the same four fields that
 * IHeadunitConnectorListener.onDataReceived delivers.
 */
public abstract class HeadunitMessageFactory {

    /**
     * Creates a message using the given arguments
     *
     * @param id                message's unique id
     * @param name              message's name
     * @param localizationValue the value to compare against to acquire the localized name
     * @param reference         message's reference value
     * @return a message
     */
    public abstract HeadunitMessage create(final int id, final String name,
                                           final Object localizationValue, final String reference);

}
