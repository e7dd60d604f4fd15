package com.jalteren.sdk.cache.expiration;

import com.jalteren.sdk.cache.CacheItem;
import com.jalteren.sdk.cache.ICacheItemExpirationPolicy;

import java.util.Date;

/**
 * Expires after lifetimeDuration millis with no access, e.g. 60000 after last access at 1000
 * expires past 61000.
 */
public class SlidingTimeExpirationPolicy implements ICacheItemExpirationPolicy
{
	private final long lifetimeDuration; 
	private long lastAccessTime;
	
	public SlidingTimeExpirationPolicy(long durationMillis){
		lifetimeDuration = durationMillis;
	}
	
	@Override
	public final void attach(CacheItem cacheItem) {
		if(cacheItem != null){
			if(cacheItem.getLastAccessTime() == null){
				lastAccessTime = new Date().getTime();
			}
			else{
				lastAccessTime = cacheItem.getLastAccessTime().getTime();
			}
		}
	}

	@Override
	public void notifyChanged() {
		lastAccessTime = new Date().getTime();
	}

	@Override
	public boolean hasExpired() {
		long now = new Date().getTime();
		// Strict comparison: at exactly lastAccessTime + lifetimeDuration the item is still live.
		return lastAccessTime + lifetimeDuration < now;
	}
}
