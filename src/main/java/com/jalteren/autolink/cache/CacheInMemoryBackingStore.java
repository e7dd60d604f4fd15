/*
 * Backing store that keeps nothing: writes are ignored, count returns 0, and load returns a new
 * empty map. A Cache built on it starts empty and holds items only in its own map.
 */
package com.jalteren.autolink.cache;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A fully in-memory backing store for a {@link Cache}.
 */
public final class CacheInMemoryBackingStore implements ICacheBackingStore {

    @Override
    public final int count() {
        return 0;
    }

    @Override
    public final void add(CacheItem item) {
    }

    @Override
    public final void remove(CacheItem item) {
    }

    @Override
    public final void updateLastAccessTime(CacheItem item, Date lastAccessTime) {
    }

    @Override
    public final void updateTag(CacheItem item) {
    }

    @Override
    public final Map<String, CacheItem> load() {
        return new HashMap<>();
    }

    @Override
    public final void clear() {
    }

}
