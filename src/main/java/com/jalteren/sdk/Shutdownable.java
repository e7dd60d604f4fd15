package com.jalteren.sdk;

/**
 * A component that releases its resources when the SDK shuts down (see {@link ShutdownRegistry}).
 */
public interface Shutdownable {
    void shutdown();
}
