package com.jalteren.sdk.cache;

import java.util.List;

/**
 * A key/value cache with per-item expiration policies and optional tags. Adding an existing key
 * replaces its value and policy. Reading an expired key removes it and returns null.
 */
public interface ICacheManager {

    /** Releases the backing store and stops the expiration timer. */
    void release();

    /** Removes every item, from memory and from the backing store. */
    void clear();

    int count();

    /** Adds a never-expiring, untagged item. */
    CacheItem add(String key, Object value);

    /** Adds a never-expiring item with the given tag. */
    CacheItem add(String key, Object value, String tag);

    CacheItem add(String key, Object value, ICacheItemExpirationPolicy expiration);

    CacheItem add(String key, Object value, String tag, ICacheItemExpirationPolicy expiration);

    boolean contains(String key);

    void remove(String key);

    /** Removes all items whose tag matches, ignoring case; a null tag matches untagged items. */
    void removeByTag(String tag);

    Object get(String key);

    /** All live values whose class is {@code ofType} or a subclass of it. */
    <T> List<T> getAll(Class<T> ofType);

    /** All live values whose tag matches, as in {@link #removeByTag(String)}. */
    List<Object> getAllByTag(String tag);
}
