package com.jalteren.sdk.cache;

import com.jalteren.sdk.cache.expiration.NeverExpiresExpirationPolicy;

import java.util.List;

/**
 * Facade over Cache that fills in defaults: no tag, and a never-expiring policy.
 */
final class CacheManager implements ICacheManager {

    private Cache cache;
    private CacheExpirationPollTimer timer;

    /**
     * Create an instance of the CacheManager with a specified expiration scanner
     *
     * @param cache           The cache to manage.
     * @param expirationTimer The timer that will scan for expired items
     */
    CacheManager(Cache cache, CacheExpirationPollTimer expirationTimer) {
        this.cache = cache;
        this.timer = expirationTimer;
    }

    /**
     * Gets the cache managed by this manager.
     */
    final Cache getCache() {
        return cache;
    }

    /**
     * Gets the expiration poll timer if any. May return a null timer.
     */
    final CacheExpirationPollTimer getExpirationPollTimer() {
        return this.timer;
    }

    /**
     * The cache is cleared first, which also empties its backing store. The timer is optional and
     * may be null; it is torn down as CacheManagerImpl.release does.
     */
    @Override
    public final void release() {
        cache.clear();

        if (timer != null && timer.running) {
            timer.running = false;
            timer.handler.removeCallbacks(timer.pollTask);
            timer.handler = null;
            timer.pollTask = null;
            timer.thread.getLooper().quit();
            timer.thread = null;
        }
    }

    @Override
    public final void clear() {
        cache.clear();
    }

    @Override
    public final int count() {
        return cache.count();
    }

    @Override
    public final CacheItem add(String key, Object value) {
        return add(key, value, (String) null);
    }

    @Override
    public CacheItem add(String key, Object value, String tag) {
        return add(key, value, tag, new NeverExpiresExpirationPolicy());
    }

    @Override
    public final CacheItem add(String key, Object value, ICacheItemExpirationPolicy expiration) {
        return add(key, value, null, expiration);
    }

    @Override
    public CacheItem add(String key, Object value, String tag, ICacheItemExpirationPolicy expiration) {
        // Null values are rejected because Cache.getAll and the JSON serializer both call
        // getValue().getClass().
        if (value == null) {
            throw new NullPointerException("Value can not be null");
        }

        // If the key already exists, Cache updates its existing item, so the returned object is
        // not the instance held by the cache.
        CacheItem item = new CacheItem(key, value, expiration);
        item.setTag(tag);
        this.cache.add(item);
        return item;
    }

    @Override
    public final boolean contains(String key) {
        return cache.contains(key);
    }

    @Override
    public final void remove(String key) {
        cache.remove(key);
    }

    @Override
    public final void removeByTag(String tag) {
        cache.removeByTag(tag);
    }

    @Override
    public final Object get(String key) {
        return cache.get(key);
    }

    @Override
    public <T> List<T> getAll(Class<T> ofType) {
        return cache.getAll(ofType);
    }

    @Override
    public final List<Object> getAllByTag(String tag) {
        return cache.getAllByTag(tag);
    }
}
