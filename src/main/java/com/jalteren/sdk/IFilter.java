package com.jalteren.sdk;

/**
 * Decides whether an item is kept.
 */
public interface IFilter<T> {
    boolean isItemAllowed(T item);
}
