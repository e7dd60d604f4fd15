package com.jalteren.sdk.transport;

import com.jalteren.sdk.ICancellable;

/**
 * A request built by the request factory; {@link #execute()} queues it and returns the handle that
 * cancels it.
 */
public interface IJalterenRequest<T> extends ICancellable {
    ICancellable execute();
}
