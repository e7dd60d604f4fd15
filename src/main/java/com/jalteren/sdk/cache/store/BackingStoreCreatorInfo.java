/*
 * Carries the parameters a backing store is built from: the cache name, a version (1 unless given)
 * and an item codec (a Gson-based one unless given).
 */
package com.jalteren.sdk.cache.store;

public final class BackingStoreCreatorInfo
{
	public final String cacheName;
	public final int version;
	public final CacheItemCodec codec;

	public BackingStoreCreatorInfo(String cacheName)
	{
		this(cacheName, 1);
	}

	public BackingStoreCreatorInfo(String cacheName, int version)
	{
		this(cacheName, version, new GsonCacheItemCodec());
	}

	public BackingStoreCreatorInfo(String cacheName, int version, CacheItemCodec codec)
	{
		this.cacheName = cacheName;
		this.version = version;
		this.codec = codec;
	}
}
