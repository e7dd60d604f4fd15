package com.jalteren.sdk.datastream;

/**
 * Takes data stream items for upload.
 */
public interface IDataStreamController {
    void offer(DataStreamItem<?> item);
}
