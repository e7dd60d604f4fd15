/*
 * Exposes the cache operations by passing each one to an ItemStore, and owns the expiration poll
 * timer that CacheManagerBuilder may have started. The add overloads fill in a null tag and a
 * NeverExpiresExpirationPolicy, then all arrive at the four-argument add, which builds a CacheItem
 * and hands it to ItemStore.put. release frees the backing store and, when a timer is running,
 * cancels its pending poll and quits its handler thread.
 */
package com.jalteren.sdk.cache;

import com.jalteren.sdk.cache.expiration.NeverExpiresExpirationPolicy;

import java.util.List;

/**
 * Default implementation of ICacheManager
 */
public final class CacheManagerImpl implements ICacheManager {
    public final ItemStore store;
    public final CacheExpirationPollTimer pollTimer;

    public CacheManagerImpl(ItemStore store, CacheExpirationPollTimer pollTimer) {
        this.store = store;
        this.pollTimer = pollTimer;
    }

    @Override
    public final CacheItem add(String key, Object value) {
        // The cast selects the String-tag overload over the policy overload, so an untagged add
        // also gets a never-expiring policy.
        return (add(key, value, (String)null));
    }

    @Override
    public final void clear() {
        store.clear();
    }

    @Override
    public final boolean contains(String key) {
        return store.contains(key);
    }

    @Override
    public final int count() {
        return store.count();
    }

    @Override
    public final Object get(String key) {
        return store.get(key);
    }

    @Override
    public final <T> List<T> getAll(Class<T> classz) {
        return store.getAllOfType(classz);
    }

    @Override
    public final List<Object> getAllByTag(String tag) {
        return (store.getAllByTag(tag));
    }

    @Override
    public final void release() {
        // pollTimer is null when the builder got a poll time of 0 or less; the running check also
        // makes a repeated release skip the timer teardown.
        store.backingStore.release();
        // stop the poll timer if it is running
        if (pollTimer != null && pollTimer.running) {
            pollTimer.running = false;

            // remove poller from handle
            pollTimer.handler.removeCallbacks(pollTimer.pollTask);

            // remove associated objects.
            pollTimer.handler = null;
            // With handler null, a PollTask already running on the thread finds no handler and
            // does not post itself again.
            pollTimer.pollTask = null;

            // stop thread.
            pollTimer.thread.getLooper().quit();
            // Quitting the looper ends the HandlerThread; this class has no way to start the timer
            // again afterwards.
            pollTimer.thread = null;
        }
    }

    @Override
    public final void remove(String key) {
        store.remove(key);
    }

    @Override
    public final void removeByTag(String tag) {
        store.removeByTag(tag);
    }

    @Override
    public final CacheItem add(String key, Object value, String tag) {
        return (add(key, value, tag, new NeverExpiresExpirationPolicy()));
    }

    @Override
    public final CacheItem add(String key, Object value, ICacheItemExpirationPolicy policy) {
        // A null tag groups the item with the other untagged items, which removeByTag(null) and
        // getAllByTag(null) match.
        return (add(key, value, null, policy));
    }

    @Override
    public final CacheItem add(String key, Object contents, String tag,
            ICacheItemExpirationPolicy policy) {
        if (contents == null) {
            throw new NullPointerException("Value can not be null");
        }

        CacheItem item = new CacheItem(key, contents, policy);
        item.setTag(tag);

        // For a key already present, ItemStore.put copies the value, policy and tag onto the item
        // it already holds, so the item returned here is the new object rather than the one kept
        // in the index.
        store.put(item);

        return (item);
    }
}
