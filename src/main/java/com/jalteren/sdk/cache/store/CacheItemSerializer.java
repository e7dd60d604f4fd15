/*
 * Contract for turning a cache item into bytes and back.
 */
package com.jalteren.sdk.cache.store;

import com.jalteren.sdk.cache.CacheItem;

interface CacheItemSerializer {
	byte[] serialize(CacheItem item);

	CacheItem deserialize(byte[] data);
}
