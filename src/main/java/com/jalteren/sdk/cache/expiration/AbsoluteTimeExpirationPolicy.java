package com.jalteren.sdk.cache.expiration;

import com.jalteren.sdk.cache.CacheItem;
import com.jalteren.sdk.cache.ICacheItemExpirationPolicy;

import java.util.Date;

/**
 * Expiry deadline fixed at construction; access and changes never move it.
 */
public final class AbsoluteTimeExpirationPolicy implements ICacheItemExpirationPolicy
{
	private long expirationTime;

	public AbsoluteTimeExpirationPolicy(Date expirationDate){		
		// A date at or before now is rejected; a null date throws when getTime is read.
		if(expirationDate.getTime() <= new Date().getTime()){
			throw new RuntimeException("Invalid parameter value: expirationDate.");
		}
		
		expirationTime = expirationDate.getTime();
	}
	
	@Override
	public final void attach(CacheItem cacheItem) {
	}

	@Override
	public void notifyChanged() {
	
	}

	@Override
	public boolean hasExpired() {
		// Inclusive: expired from the exact deadline millisecond on.
		return this.expirationTime <= new Date().getTime();
	}

}
