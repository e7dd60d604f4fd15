package com.jalteren.autolink.cache;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A cache of (key, value) pairs.
 */
@SuppressWarnings("ForLoopReplaceableByForEach")
final class Cache implements CacheExpirationPollTimer.ICacheExpirationPollTimerListener {

    /**
     * The timer thread and callers both use this map. Its iterators do not throw on concurrent
     * removal.
     */
    private ConcurrentHashMap<String, CacheItem> items;
    private ICacheBackingStore backingStore;

    /**
     * Initializes a new instance of the {@link Cache} class.
     *
     * @param backingStore the backing store to use
     */
    public Cache(ICacheBackingStore backingStore) {

        this.backingStore = backingStore;
        // A null load starts empty. Loaded items are attached so their setTag calls reach this
        // store, and the loaded map may hold no null keys or values.
        Map<String, CacheItem> storeItems = this.backingStore.load();

        if (storeItems == null) {
            this.items = new ConcurrentHashMap<>();
        } else {
            this.items = new ConcurrentHashMap<>(storeItems);

            for (CacheItem item : this.items.values()) {
                item.attach(this);
            }

        }

    }

    final ICacheBackingStore getBackingStore() {
        return backingStore;
    }

    /**
     * Clears all items from the cache and the backing store.
     */
    final void clear() {

        /*
         * Detach all items
         */
        for (CacheItem item : items.values()) {
            // Detached and touched first, so a held item's later setTag no longer writes to the
            // store.
            item.attach(null);
            item.touch();
        }

        items.clear();
        backingStore.clear();

    }

    /**
     * Returns the number of items in the cache synchronously.
     *
     * @return the number of items in the cache synchronously.
     */
    final int count() {
        return items.size();
    }

    /**
     * Adds the specified item to the cache.
     *
     * @param item the item to add
     */
    final void add(CacheItem item) {

        // check if item exists
        if (items.containsKey(item.getKey())) {

            // item exists, update
            CacheItem cachedItem = items.get(item.getKey());
            // An existing key keeps its CacheItem object and only takes the new value and policy;
            // its access time is not reset.
            cachedItem.replace(item.getValue(), item.getExpirationPolicy());

        } else {

            // item does not exist, add
            item.attach(this);
            items.put(item.getKey(), item);

        }

        // Runs on both branches, so the store sees every add, and with the passed item rather than
        // the cached one.
        backingStore.add(item);

    }

    /**
     * Determines whether the cache contains the specified key synchronously.
     *
     * @param key the key to check
     * @return true if the cache contains the specified key synchronously.
     */
    final boolean contains(String key) {
        return items.containsKey(key);
    }

    /**
     * Removes the given key from the cache.
     *
     * @param key the key to remove
     */
    final void remove(String key) {

        // The key may already be gone when the timer tick or a caller's get removed it first.
        CacheItem item = items.remove(key);
        if (item == null) {
            return;
        }
        item.attach(null);
        item.touch();

        backingStore.remove(item);

    }

    /**
     * Returns the value for the specified key.
     *
     * @param key the key to retrieve
     * @return the value for the specified key, or null if the key is not found
     * or the item has expired
     */
    final Object get(String key) {

        Object value = null;
        CacheItem item = items.get(key);

        if (item != null) {

            // check if the item has expired
            if (item.hasExpired()) {

                // Expired items are dropped on read and null is returned, without waiting for the
                // poll timer.
                items.remove(item.getKey());
                backingStore.remove(item);

            } else {

                // update the last access time
                item.touch();
                // A successful read counts as an access: touch notifies the policy, and the store
                // receives the new time.
                backingStore.updateLastAccessTime(item, new Date());
                value = item.getValue();

            }

        }

        return value;

    }

    @Override
    public final void onCacheExpirationPollTimerTick() {

        // Runs on the timer's thread. The iterator tolerates the removals made by remove below.
        Iterator<CacheItem> iter = items.values().iterator();

        while (iter.hasNext()) {

            CacheItem item = iter.next();

            if (item.hasExpired()) {
                remove(item.getKey());
            }

        }

    }

    /**
     * Removes all items by the given tag.
     *
     * @param tag the tag to use as removal criteria
     */
    final void removeByTag(String tag) {

        List<String> keysToRemove = new LinkedList<>();

        for (CacheItem item : items.values()) {

            // A null tag removes only untagged items. Otherwise tags match ignoring case, e.g.
            // "Route" removes items tagged "route".
            if (tag == null && item.getTag() == null) {
                keysToRemove.add(item.getKey());
            } else if (tag != null && tag.equalsIgnoreCase(item.getTag())) {
                keysToRemove.add(item.getKey());
            }

        }

        for (String key : keysToRemove) {
            remove(key);
        }

    }

}
