/*
 * Stores cache items by string key, either in a synchronized insertion-ordered map or, when
 * keepInMemory is false, by reading through the backing store on each lookup. Every change is also
 * written to the backing store. Items are attached to this cache while held and detached with
 * attach(null) on clear, remove and the timed sweep. Reads drop expired items as they meet them,
 * and onCacheExpirationPollTimerTick sweeps the rest.
 */
package com.jalteren.sdk.cache;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final class Cache implements CacheExpirationPollTimer.ICacheExpirationPollTimerListener {
	private final ICacheBackingStore backingStore;
	private final boolean keepInMemory;
	private final Map<String, CacheItem> items;

	public Cache(ICacheBackingStore backingStore) {
		this(backingStore, true);
	}

	public Cache(ICacheBackingStore backingStore, boolean keepInMemory) {
		this.backingStore = backingStore;
		this.keepInMemory = keepInMemory;

		// The store's current contents seed the map, so items already persisted are visible at
		// once; in memory mode a null result gives an empty map.
		Map<String, CacheItem> values = getBackingStore().getAll();

		if (this.keepInMemory) {
			if (values == null)
				items = Collections.synchronizedMap(new LinkedHashMap<String, CacheItem>());
			else {
				items = Collections.synchronizedMap(new LinkedHashMap<String, CacheItem>(values));
				
				for (CacheItem item : items.values())
					item.attach(this);
			}
		} else {
			// With keepInMemory false, lookups, counts and iteration go to the backing store
			// through the private helpers, not to this map.
			items = new BoundedLruMap<String, CacheItem>(values, 0);
		}

	}

	final ICacheBackingStore getBackingStore() {
		return backingStore;
	}

	/**
	 * In either mode the loop walks only the local map, while backingStore.clear empties the
	 * store.
	 */
	final synchronized void clear() {
		for (CacheItem item : items.values()) {
			item.attach(null);
			item.touch();
		}

		items.clear();

		// Clear whatever is in the backing store
		backingStore.clear();
	}

	final synchronized int count() {
		return getAllItems().size();
	}

	final synchronized void add(CacheItem item) {
		// For an existing key the cached instance is detached and the argument takes its place,
		// so the map and the backing store both hold the argument.
		if (containsItem(item.getKey())) {
			// if the item is already in the cache - swap in the new item
			// and touch it
			CacheItem cachedItem = getItem(item.getKey());
			cachedItem.attach(null);
			item.attach(this);
			items.put(item.getKey(), item);

			// touch the item
			item.touch();

		} else {
			item.attach(this);
			items.put(item.getKey(), item);
		}

		// Save to backing store
		backingStore.add(item);
	}

	final synchronized boolean contains(String key) {
		return containsItem(key);
	}

	final synchronized void remove(String key) {
		CacheItem item = getItem(key);

		if (item != null) {
			item.attach(null);
			item.touch();

			items.remove(key);

			// Remove from the backing store as well
			backingStore.remove(item);
		}
	}

	/**
	 * Returns null for a missing key and for an expired item, which is deleted from map and store
	 * on the way. A live item is touched and saved with update so the store keeps its new access
	 * time.
	 */
	final synchronized Object get(String key) {
		Object value = null;
		CacheItem item = getItem(key);

		if (item != null) {
			// check if item expired
			if (item.hasExpired()) {
				items.remove(item.getKey());
				backingStore.remove(item);
			} else {
				// touch and return the value
				item.touch();
				backingStore.update(item);
				value = item.getValue();
			}
		}

		return value;
	}

	@Override
	public final synchronized void onCacheExpirationPollTimerTick() {
		// Removing through the iterator deletes from the collection getAllItems returned, which in
		// memory mode is the map's values view, so the sweep does not modify the map behind the
		// loop.
		Iterator<CacheItem> itemIterator = getAllItems().iterator();

		while (itemIterator.hasNext()) {
			CacheItem item = itemIterator.next();
			if (item != null && item.hasExpired()) {
				item.attach(null);
				item.touch();

				itemIterator.remove();

				// Remove from the backing store as well
				backingStore.remove(item);
			}
		}
	}

	/**
	 * A null tag matches only untagged items and any other tag matches case-insensitively, so
	 * "News" also removes items tagged "news". Keys are gathered first and then passed to remove,
	 * which detaches each item and updates the store.
	 */
	final synchronized void removeByTag(String tag) {
		List<String> keysToRemove = new LinkedList<String>();

		for (CacheItem item : getAllItems()) {
			if ((tag == null && item.getTag() == null) || (tag != null && tag.equalsIgnoreCase(item.getTag())))
				keysToRemove.add(item.getKey());
		}

		for (String key : keysToRemove)
			remove(key);
	}

	/**
	 * Expired matches are pruned from map and store rather than returned.
	 */
	public synchronized List<Object> getAllByTag(String tag) {
		List<Object> result = new LinkedList<Object>();

		Iterator<CacheItem> iterator = getAllItems().iterator();

		while (iterator.hasNext()) {
			CacheItem item = iterator.next();

			if ((tag == null && item.getTag() == null) || (tag != null && tag.equalsIgnoreCase(item.getTag()))) {
				if (item.hasExpired()) {
					iterator.remove();
					backingStore.remove(item);
				} else {
					item.touch();
					backingStore.update(item);
					result.add(item.getValue());
				}
			}
		}

		return result;
	}

	/**
	 * Matches on the value's runtime class, so getAll(Number.class) returns both Integer and
	 * Double values; the unchecked cast rests on this test.
	 */
	public synchronized <T> List<T> getAll(Class<T> ofType) {
		List<T> result = new LinkedList<T>();

		Iterator<CacheItem> iterator = getAllItems().iterator();

		while (iterator.hasNext()) {
			CacheItem item = iterator.next();

			if (ofType.isAssignableFrom(item.getValue().getClass())) {
				if (item.hasExpired()) {
					iterator.remove();
					backingStore.remove(item);
				} else {
					item.touch();
					backingStore.update(item);
					result.add((T) item.getValue());
				}
			}
		}

		return result;
	}

	private Collection<CacheItem> getAllItems() {
		return keepInMemory ? items.values() : backingStore.getAll().values();
	}

	private CacheItem getItem(String key) {
		return keepInMemory ? items.get(key) : backingStore.get(key);
	}

	private boolean containsItem(String key) {
		return keepInMemory ? items.containsKey(key) : backingStore.contains(key);
	}

	/**
	 * The bound constructor orders entries by access, so the eldest is the least recently used,
	 * while the copy constructor keeps insertion order.
	 */
	static final class BoundedLruMap<K, V> extends LinkedHashMap<K, V> {
		private static final int DEFAULT_INIT_CAPACITY = 100;
		private static final float DEFAULT_LOAD_FACTOR = 0.75f;

		private final int bound;

		BoundedLruMap(int bound) {
			// accessOrder=true makes this LRU
			super(DEFAULT_INIT_CAPACITY, DEFAULT_LOAD_FACTOR, true);
			this.bound = bound;
		}

		BoundedLruMap(Map<? extends K, ? extends V> map, int bound) {
			super(map);
			this.bound = bound;
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
			// Checked after each insertion: with bound 2 in access order, putting a and b, reading
			// a, then putting c evicts b.
			return size() > bound;
		}
	}
}
