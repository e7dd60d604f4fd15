package com.jalteren.sdk;

/**
 * A running operation that its caller can stop. Cancelling more than once does nothing more.
 */
public interface ICancellable {
    void cancel();
}
