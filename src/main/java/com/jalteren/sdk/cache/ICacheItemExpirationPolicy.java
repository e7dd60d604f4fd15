package com.jalteren.sdk.cache;

/**
 * A policy is attached to an item on construction and replace, and notified on every touch. Reads
 * and the poll timer both query hasExpired.
 */
public interface ICacheItemExpirationPolicy {

    /**
     * Attach the expiration policy to a cache item.
     *
     * @param item the item to attach
     */
    void attach(CacheItem item);

    /**
     * Returns true if the cache item has expired based on its last access time
     * and this expiration policy.
     *
     * @return true if the cache item has expired based on its last access time
     * and this expiration policy.
     */
    boolean hasExpired();

    /**
     * Notify the expiration policy that the cache item has changed.
     */
    void notifyChanged();

}
