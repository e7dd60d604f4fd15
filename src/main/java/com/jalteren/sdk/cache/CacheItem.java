package com.jalteren.sdk.cache;

import java.util.Date;

/**
 * A cached value with its key, tag, last access time and expiration policy.
 */
public final class CacheItem {

    private final String key;
    /** The store holding this item; null while detached, and only then setTag is not persisted. */
    transient ItemStore itemStore;
    Object value;
    ICacheItemExpirationPolicy expirationPolicy;
    private Date lastAccessTime;
    private String tag;

    public CacheItem(String key, Object value, ICacheItemExpirationPolicy expirationPolicy) {
        this(key, value, new Date(), expirationPolicy);
    }

    public CacheItem(String key, Object value, Date lastAccessTime, ICacheItemExpirationPolicy expirationPolicy) {
        this.key = key;
        this.value = value;
        this.lastAccessTime = lastAccessTime;
        this.expirationPolicy = expirationPolicy;
        this.expirationPolicy.attach(this);
    }

    public final String getKey() {
        return key;
    }

    public final Object getValue() {
        return value;
    }

    public final ICacheItemExpirationPolicy getExpirationPolicy() {
        return expirationPolicy;
    }

    public final Date getLastAccessTime() {
        return lastAccessTime;
    }

    public final String getTag() {
        return tag;
    }

    public final void setTag(String tag) {
        this.tag = tag;
        if (itemStore != null) {
            itemStore.backingStore.update(this);
        }
    }

    public final boolean hasExpired() {
        return expirationPolicy.hasExpired();
    }

    /** Marks the item as accessed now and tells its policy. */
    public final void touch() {
        lastAccessTime = new Date();
        expirationPolicy.notifyChanged();
    }
}
