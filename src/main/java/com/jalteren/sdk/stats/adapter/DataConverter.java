/*
 * Converts a single stat field value of type T into the U that is written to the upload.
 */
package com.jalteren.sdk.stats.adapter;

interface DataConverter<T, U> {
    public U convert(T data);
}
