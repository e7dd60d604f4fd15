/*
 * Converts cache items to and from byte arrays for storage.
 */
package com.jalteren.sdk.cache.store;

import com.jalteren.sdk.cache.CacheItem;

public interface CacheItemCodec
{
	CacheItem decode(byte[] data);
	byte[] encode(CacheItem item);
}
