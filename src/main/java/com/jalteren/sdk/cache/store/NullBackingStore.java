package com.jalteren.sdk.cache.store;

import com.jalteren.sdk.cache.CacheItem;
import com.jalteren.sdk.cache.ICacheBackingStore;

import java.util.HashMap;
import java.util.Map;

/**
 * A backing store that keeps nothing, for caches that live in memory only.
 */
public final class NullBackingStore implements ICacheBackingStore {

    @Override
    public void add(CacheItem item) {
    }

    @Override
    public void update(CacheItem item) {
    }

    @Override
    public void remove(CacheItem item) {
    }

    @Override
    public boolean contains(String key) {
        return false;
    }

    @Override
    public CacheItem get(String key) {
        return null;
    }

    @Override
    public Map<String, CacheItem> getAll() {
        return new HashMap<String, CacheItem>();
    }

    @Override
    public void clear() {
    }

    @Override
    public void release() {
    }
}
