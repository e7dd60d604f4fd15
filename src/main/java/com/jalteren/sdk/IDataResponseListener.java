package com.jalteren.sdk;

/**
 * Receives the outcome of an SDK request: either the result or the error, once.
 */
public interface IDataResponseListener<T> {
    void onResult(T result);

    void onError(Error error);
}
