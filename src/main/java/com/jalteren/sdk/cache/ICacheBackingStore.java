package com.jalteren.sdk.cache;

import java.util.Map;

/**
 * Where cache items are kept beyond memory (e.g. a database).
 */
public interface ICacheBackingStore {

    void add(CacheItem item);

    /** Writes the item's changed access time, tag, value or policy. */
    void update(CacheItem item);

    void remove(CacheItem item);

    boolean contains(String key);

    /** The stored item for the key, or null. */
    CacheItem get(String key);

    /** Every stored item by key. */
    Map<String, CacheItem> getAll();

    void clear();

    /** Frees the store's resources; later calls do nothing. */
    void release();
}
