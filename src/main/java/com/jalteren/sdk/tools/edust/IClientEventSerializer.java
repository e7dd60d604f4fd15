package com.jalteren.sdk.tools.edust;

/**
 * Interface used for client events serialization.
 */
public interface IClientEventSerializer {
    /**
     * Serializes event data into string.
     *
     * @param event Client event instance
     * @return Serialized event (or null)
     */
    String serialize(IClientEvent event);
}
