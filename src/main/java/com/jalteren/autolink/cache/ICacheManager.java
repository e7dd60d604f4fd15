package com.jalteren.autolink.cache;

/**
 * Adding an existing key replaces its value and policy. Reading an expired key removes it and
 * returns null. After release, the cache and its backing store are both empty.
 */
public interface ICacheManager {

    /**
     * Releases the cache manager and releases any held resources.
     */
    void release();

    /**
     * Returns the number of items in the cache synchronously.
     *
     * @return the number of items in the cache synchronously.
     */
    int count();

    /**
     * Adds the specified item to the cache.
     *
     * @param key   the key to use
     * @param value the value to add
     * @return the item created for the given key and value
     */
    CacheItem add(String key, Object value);

    /**
     * Adds the specified item to the cache.
     *
     * @param key        the key to use
     * @param value      the value to add
     * @param expiration an expiration policy
     * @return the item created for the given key and value
     */
    CacheItem add(String key, Object value, ICacheItemExpirationPolicy expiration);

    /**
     * Determines whether the cache contains the specified key synchronously.
     *
     * @param key the key to check
     * @return true if the cache contains the specified key synchronously.
     */
    boolean contains(String key);

    /**
     * Removes the given key from the cache.
     *
     * @param key the key to remove
     */
    void remove(String key);

    /**
     * Removes all items by the given tag.
     *
     * @param tag the tag to use as removal criteria
     */
    void removeByTag(String tag);

    /**
     * Returns the value for the specified key.
     *
     * @param key the key to retrieve
     * @return the value for the specified key, or null if the key is not found
     * or the item has expired
     */
    Object get(String key);

}
