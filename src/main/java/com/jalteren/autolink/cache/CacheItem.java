package com.jalteren.autolink.cache;

import java.util.Date;

/**
 * Represents an abstract cache item.
 */
@SuppressWarnings("WeakerAccess")
public final class CacheItem {

    /**
     * The key is fixed; value, policy and access time change through replace and touch.
     */
    private final String key;
    /**
     * Null while detached, and setTag reaches a backing store only while attached.
     */
    private Cache cache;
    private Object value;
    private ICacheItemExpirationPolicy expirationPolicy;
    private Date lastAccessTime;
    private String tag;

    /**
     * Initializes a new instance of the {@link CacheItem} class.
     *
     * @param key              the key
     * @param value            the value
     * @param expirationPolicy the expiration policy
     */
    public CacheItem(String key, Object value, ICacheItemExpirationPolicy expirationPolicy) {
        // Uses the current time as the initial last access time.
        this(key, value, new Date(), expirationPolicy);
    }

    /**
     * Initializes a new instance of the {@link CacheItem} class.
     *
     * @param key              the key
     * @param value            the value
     * @param lastAccessTime   the last access time
     * @param expirationPolicy the expiration policy
     */
    public CacheItem(String key, Object value, Date lastAccessTime, ICacheItemExpirationPolicy expirationPolicy) {

        this.key = key;
        this.value = value;
        this.lastAccessTime = lastAccessTime;
        this.expirationPolicy = expirationPolicy;
        // The policy is attached during construction, so it must not be null.
        this.expirationPolicy.attach(this);

    }

    /**
     * Attaches a cache to the cache item.
     *
     * @param cache the cache to attach
     */
    final void attach(Cache cache) {
        this.cache = cache;
    }

    /**
     * Replaces the contents of this cache item with the given value and
     * expiration policy.
     *
     * @param value            the new value
     * @param expirationPolicy the new expiration policy
     */
    final void replace(Object value, ICacheItemExpirationPolicy expirationPolicy) {
        this.value = value;
        this.expirationPolicy = expirationPolicy;
        // The new policy is attached to this item; the last access time is left unchanged.
        this.expirationPolicy.attach(this);
    }

    /**
     * Gets the key.
     *
     * @return the key
     */
    public final String getKey() {
        return key;
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public final Object getValue() {
        return value;
    }

    /**
     * Gets the expiration policy.
     *
     * @return the expiration policy.
     */
    public final ICacheItemExpirationPolicy getExpirationPolicy() {
        return expirationPolicy;
    }

    /**
     * Gets the last time the item was accessed or updated.
     *
     * @return the last time the item was accessed or updated
     */
    public final Date getLastAccessTime() {
        return lastAccessTime;
    }

    /**
     * Returns the tag associated with this {@link CacheItem}.
     *
     * @return the tag associated with this {@link CacheItem}
     */
    public final String getTag() { return tag; }

    /**
     * Sets the tag associated with this {@link CacheItem}.
     *
     * @param tag the tag associated with this {@link CacheItem}
     */
    public final void setTag(String tag) {
        this.tag = tag;

        // The tag is persisted only through an attached cache's store. A detached item keeps it in
        // memory only.
        if (cache != null) {
            cache.getBackingStore().updateTag(this);
        }

    }

    /**
     * Returns whether this {@link CacheItem} has expired.
     *
     * @return whether this {@link CacheItem} has expired.
     */
    public final boolean hasExpired() {
        // Expiry is decided entirely by the policy; the item holds no deadline of its own.
        return expirationPolicy.hasExpired();
    }

    /**
     * Updates the last access time of this {@link CacheItem}.
     */
    public final void touch() {
        lastAccessTime = new Date();
        // The policy is notified after the time changes, so it sees the new last access time.
        expirationPolicy.notifyChanged();
    }

}
