package com.jalteren.autolink.cache;

import java.util.Date;
import java.util.Map;

/**
 * The cache backing store abstraction.
 */
public interface ICacheBackingStore {

    /**
     * Count all items in the cache
     */
    int count();

    /**
     * Adds an item to the cache
     *
     * @param item the item to add
     */
    void add(CacheItem item);

    /**
     * Remove an item from the cache
     *
     * @param item the item to remove
     */
    void remove(CacheItem item);

    /**
     * Update the last access time of an item
     *
     * @param item the item to update
     * @param date the new last access time
     */
    void updateLastAccessTime(CacheItem item, Date date);

    /**
     * Update the tag of an item
     *
     * @param item the item to update
     */
    void updateTag(CacheItem item);

    /**
     * Loads the item map.
     *
     * @return the item
     */
    Map<String, CacheItem> load();

    /**
     * Clears all items from the cache.
     */
    void clear();

}
