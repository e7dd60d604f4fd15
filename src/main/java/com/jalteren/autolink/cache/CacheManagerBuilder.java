/*
 * Collects a poll interval and a backing store; build then wires a Cache to a started expiration
 * timer and wraps both in a CacheManager.
 */
package com.jalteren.autolink.cache;

@SuppressWarnings("WeakerAccess")
public final class CacheManagerBuilder {

    static final int DEFAULT_EXPIRATION_POLL_TIME = 300; // 5 minutes
    private int expirationPollFrequency;
    private ICacheBackingStore backingStore;

    public CacheManagerBuilder() {
        // Stored in milliseconds, so the default of 300 seconds becomes 300000.
        expirationPollFrequency = DEFAULT_EXPIRATION_POLL_TIME * 1000;
    }

    public final CacheManagerBuilder setExpirationPollTimeInSeconds(int pollTime) {
        expirationPollFrequency = pollTime * 1000;
        return this;
    }

    public final CacheManagerBuilder setBackingStore(ICacheBackingStore backingStore) {
        this.backingStore = backingStore;
        return this;
    }

    public final ICacheManager build() {

        // Without a backing store, the in-memory one is used and kept in the field for later build
        // calls.
        if (backingStore == null) {
            backingStore = new CacheInMemoryBackingStore();
        }

        Cache cache = new Cache(backingStore);
        CacheExpirationPollTimer timer = new CacheExpirationPollTimer(expirationPollFrequency, cache);
        // The timer thread runs from here until the manager's release stops it.
        timer.start();

        return new CacheManager(cache, timer);

    }

}
