/*
 * Front end over one Cache and its expiration poll timer. Queries and removals pass straight to
 * the Cache, while add first wraps the key and value in a new CacheItem. release clears the cache
 * and its backing store, then stops the timer if one was given.
 */
package com.jalteren.autolink.cache;

import com.jalteren.autolink.cache.expiration.NeverExpiresExpirationPolicy;

@SuppressWarnings("WeakerAccess")
final class CacheManager implements ICacheManager {

    private Cache cache;
    private CacheExpirationPollTimer timer;

    /**
     * Initializes a new instance of the {@link CacheManager} class.
     *
     * @param cache the cache to use
     * @param timer the expiration poll timer to use
     */
    CacheManager(Cache cache, CacheExpirationPollTimer timer) {
        this.cache = cache;
        this.timer = timer;
    }

    final Cache getCache() {
        return this.cache;
    }

    final CacheExpirationPollTimer getExpirationPollTimer() {
        return this.timer;
    }

    @Override
    public final void release() {

        cache.clear();

        if (timer != null) {
            timer.stop();
        }

    }

    @Override
    public final int count() {
        return cache.count();
    }

    @Override
    public final CacheItem add(String key, Object value) {
        // Items added without a policy use NeverExpiresExpirationPolicy.
        return add(key, value, new NeverExpiresExpirationPolicy());
    }

    @Override
    public final CacheItem add(String key, Object value, ICacheItemExpirationPolicy expiration) {

        // If the key is already present, Cache.add copies the value and policy into the stored
        // item, so the returned object is a separate item that is not attached to the cache.
        CacheItem item = new CacheItem(key, value, expiration);
        cache.add(item);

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

}
