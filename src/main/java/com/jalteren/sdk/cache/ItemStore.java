package com.jalteren.sdk.cache;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * ItemStore is the cache index in front of a backing store. With keepInMemory the map holds every
 * item; otherwise lookups, counts and scans go to the backing store. Most methods synchronize on
 * this store, because the expiration tick runs on the timer thread.
 */
public final class ItemStore implements CacheExpirationPollTimer.ICacheExpirationPollTimerListener {

    public final ICacheBackingStore backingStore;
    public final boolean keepInMemory;
    // index to store cache items in memory.
    public final Map<String, CacheItem> items;

    /**
     * Constructor that pulls in memory cache via 'backingStore.getAll()'
     * 
     * @param backingStore
     */
    public ItemStore(ICacheBackingStore backingStore, boolean inMemory) {
        this.backingStore = backingStore;
        this.keepInMemory = inMemory;

        // load backing store
        Map<String, CacheItem> backingItems = backingStore.getAll();

        // if stored in memory, keep all elements. Otherwise, use a map
        // limited in size.
        if (keepInMemory) {

            if (backingItems == null) {
                items = Collections.synchronizedMap(new LinkedHashMap<String, CacheItem>());
            } else {

                // initially store backingstore in memory
                LinkedHashMap<String, CacheItem> map = new LinkedHashMap<String, CacheItem>(
                        backingItems);

                // re-associate with this item store.
                for (CacheItem item : map.values()) {
                    // Items loaded from the backing store are bound to this store, as put does for
                    // new items.
                    item.itemStore = this;
                }
                items = Collections.synchronizedMap(map);
            }
        } else {
            // creates LinkedHashMap that has limited size such that when it
            // goes over that limit, the
            // eldest element is removed.
            items = new SizeLimitedMap<String, CacheItem>(backingItems);
        }
    }

    /**
     * Only items whose value is the class or a subclass count. Expired matches are dropped from
     * the scanned collection and from the backing store. Live matches get their access time
     * refreshed and written back.
     */
    public final synchronized <T> List<T> getAllOfType(Class<T> classz) {
        final List<T> listOfClassz = new LinkedList<T>();
        Iterator<CacheItem> iter = getItems().iterator();
        while (iter.hasNext()) {
            final CacheItem item = iter.next();
            if (classz.isAssignableFrom(item.getValue().getClass())) {
                // clear out expired items
                if (item.hasExpired()) {
                    iter.remove();
                    backingStore.remove(item);
                } else {
                    // otherwise update cache's access time.
                    item.touch();
                    backingStore.update(item);
                    listOfClassz.add((T)item.getValue());
                }
            }
        }
        return listOfClassz;
    }

    public final synchronized void clear() {
        Collection<CacheItem> items = this.items.values();

        // Items are detached before the index is cleared, so outstanding references no longer
        // point at this store.
        for (CacheItem item : items) {
            item.itemStore = null;
            item.touch();
        }

        // first clear out own index.
        this.items.clear();

        // clear the backing store.
        backingStore.clear();
    }

    public final synchronized void put(CacheItem item) {
        // if cache item exists, then just update it's contents with new data.
        CacheItem existingItem = find(item.getKey());

        // An existing key keeps its item object and only value, policy and tag change. The policy
        // is attached to the kept item so that expiry is judged on it.
        if (existingItem != null) {
            // clone existing item with this item
            Object newValue = item.getValue();
            ICacheItemExpirationPolicy policy = item.getExpirationPolicy();
            existingItem.value = newValue;
            existingItem.expirationPolicy = policy;
            policy.attach(existingItem);
            existingItem.setTag(item.getTag());
            existingItem.touch();
        } else {
            // otherwise, add new item and set item store to this instance.
            item.itemStore = this;
            items.put(item.getKey(), item);
        }

        // finally, add to store.
        backingStore.add(item);
    }

    public final synchronized boolean contains(String key) {
        // Without keepInMemory the index map is not consulted for membership; the backing store
        // answers.
        if (keepInMemory) {
            return items.containsKey(key);
        } else {
            return (backingStore.contains(key));
        }
    }

    public final synchronized int count() {
        return (getItems().size());
    }

    public final synchronized void remove(String key) {
        // make sure item exists.
        CacheItem item = find(key);
        if (item == null) {
            return;
        }

        // detach it and update its access time.
        item.itemStore = null;
        item.touch();

        // remove from own index
        items.remove(key);

        // remove from store
        backingStore.remove(item);
    }

    public final synchronized Object get(String key) {
        // find item based on key
        CacheItem item = find(key);
        if (item == null) {
            return null;
        }

        // if the item has expired, then purge item and return null object.
        if (item.hasExpired()) {
            items.remove(item.getKey());
            backingStore.remove(item);
            return null;
        }

        // update access time
        item.touch();
        backingStore.update(item);

        // finally return its value
        return item.getValue();
    }

    /**
     * Not synchronized itself; callers iterate the returned view inside their own synchronized
     * method. Without keepInMemory this is the values of whatever getAll returns.
     */
    public final Collection<CacheItem> getItems() {
        return (keepInMemory ? items : backingStore.getAll()).values();
    }

    public final synchronized void removeByTag(String tag) {
        List<String> removeItems = new LinkedList<String>();

        // Keys are collected first because remove changes the index, which would break this
        // iteration. A null tag matches only untagged items; otherwise matching ignores case.
        Iterator<CacheItem> iter = this.getItems().iterator();
        while (iter.hasNext()) {
            CacheItem item = iter.next();

            if ((tag == null && item.getTag() == null)
                    || (tag != null && tag.equalsIgnoreCase(item.getTag()))) {
                removeItems.add(item.getKey());
            }
        }

        for (String key : removeItems) {
            remove(key);
        }
    }

    public final CacheItem find(String key) {
        if (keepInMemory) {
            return items.get(key);
        } else {
            return (backingStore.get(key));
        }
    }

    @Override
    public final synchronized void onCacheExpirationPollTimerTick() {
        // Runs on the timer's handler thread; synchronized keeps it from interleaving with calls
        // from other threads.
        Iterator<CacheItem> iter = this.getItems().iterator();
        while (iter.hasNext()) {
            CacheItem item = iter.next();

            if (item != null && item.hasExpired()) {
                // release item
                item.itemStore = null;
                item.touch();
                // remove from memory and backing store.
                iter.remove();
                backingStore.remove(item);
            }
        }
    }

    public final synchronized List<Object> getAllByTag(String tag) {
        final List<Object> tags = new LinkedList<Object>();
        final Iterator<CacheItem> iterator = getItems().iterator();
        while (iterator.hasNext()) {
            CacheItem item = iterator.next();
            if ((tag == null && item.getTag() == null)
                    || (tag != null && tag.equalsIgnoreCase(item.getTag()))) {
                if (item.hasExpired()) {
                    iterator.remove();
                    backingStore.remove(item);
                } else {
                    item.touch();
                    backingStore.update(item);
                    tags.add(item.getValue());
                }
            }
        }
        return tags;
    }

    /**
     * Simple class for limiting the size of items stored in memory.
     * 
     * @param <K>
     * @param <V>
     */
    public static final class SizeLimitedMap<K, V> extends LinkedHashMap<K, V> {
        /**
         * Default maximum size for in-memory cache
         */
        private static final int MAX_IN_MEMORY_SIZE = 0;

        public final int maxSize;

        public SizeLimitedMap(Map<? extends K, ? extends V> backingStore) {
            super(backingStore);
            this.maxSize = MAX_IN_MEMORY_SIZE;
        }

        /**
         * LinkedHashMap calls this after each insert and drops the eldest entry when it returns
         * true, so after a put the map never holds more than maxSize entries.
         */
        @Override
        public final boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            return this.size() > maxSize;
        }
    }
}
