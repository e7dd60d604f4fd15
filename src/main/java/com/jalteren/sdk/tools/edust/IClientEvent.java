package com.jalteren.sdk.tools.edust;

/**
 * Marker interface used to identify single client event, which distributions needs to be recorded.
 */
public interface IClientEvent {
}
