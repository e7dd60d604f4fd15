package com.jalteren.sdk.cache.expiration;

import com.jalteren.sdk.cache.CacheItem;
import com.jalteren.sdk.cache.ICacheItemExpirationPolicy;

/**
 * Items with this policy are never reported as expired.
 */
public final class NeverExpiresExpirationPolicy implements ICacheItemExpirationPolicy
{
	@Override
	public final void attach(CacheItem cacheItem) {
	}

	@Override
	public void notifyChanged() {
	}

	@Override
	public boolean hasExpired() {
		// Fixed result, so attach and notifyChanged have nothing to track.
		return false;
	}

}
