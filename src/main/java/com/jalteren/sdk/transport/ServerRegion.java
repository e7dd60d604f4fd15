package com.jalteren.sdk.transport;

/**
 * Server regions named by the "region" of the device auth server paths and of the base URLs.
 */
public enum ServerRegion {
    NA,
    EU
}
