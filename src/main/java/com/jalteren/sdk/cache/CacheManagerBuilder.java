package com.jalteren.sdk.cache;

import android.os.Handler;
import android.os.HandlerThread;

import com.jalteren.sdk.cache.store.NullBackingStore;

public final class CacheManagerBuilder {

    /**
     * 5 * 60 * 1000 = 300000 ms. With the 180000 ms default poll interval, the first purge comes
     * after 180000 ms and then every 300000 ms.
     */
    private static final int EXPIRE_POLL_TIME = 5 * 60 * 1000; // poll interval for expiration timer.

    public ICacheBackingStore backingStore;
    public boolean keepCacheInMemory = true;
    public long expirationPollTime = EXPIRE_POLL_TIME;

    /**
     * Assigns a backing store for cache when needing to store off to disk.
     * 
     * @param backingStore
     * @return this builder
     */
    public CacheManagerBuilder setBackingStore(ICacheBackingStore backingStore) {
        this.backingStore = backingStore;
        return this;
    }

    /**
     * If set, forces each cache item into memory. Default is true.
     * 
     * @param keepInMemory
     * @return this builder
     */
    public CacheManagerBuilder setKeepCacheInMemory(boolean keepInMemory) {
        this.keepCacheInMemory = keepInMemory;
        return this;
    }

    /**
     * Sets poll interval for {@link CacheExpirationPollTimer} in milliseconds. Where poll interval
     * begins at which point it'll remove all cache items that have expired. Note: poll time must be
     * greater than 0. If set to 0 or less, no poll timer will be created. It is then your
     * responsibility to clear the cache when applicable.
     * 
     * @param timeInMs time in milliseconds to begin polling.
     */
    public CacheManagerBuilder setExpirationPollTime(long timeInMs) {
        this.expirationPollTime = timeInMs;
        return this;
    }

    /**
     * Each call builds a new item store and timer. A backing store defaulted here stays set on the
     * builder for later builds.
     */
    public ICacheManager build() {
        // create default storage if caller doesn't set one in memory.
        if (backingStore == null) {
            backingStore = new NullBackingStore();
        }

        // create the item store on top of the backing store.
        ItemStore itemStore = new ItemStore(backingStore, keepCacheInMemory);

        // create a timer for purging expired entries.
        CacheExpirationPollTimer expirationTimer = null;
        // Zero or negative means no timer, so expired items are purged only when get, getAll or
        // getAllByTag reaches them.
        if (expirationPollTime > 0) {
            expirationTimer = new CacheExpirationPollTimer(expirationPollTime, itemStore);
        }

        // start poll engine, if a timer was created and is not already running
        if (expirationTimer != null && !expirationTimer.running) {
            // running is set before the thread exists; release checks it to decide whether there
            // is a thread to stop.
            expirationTimer.running = true;

            // create handler thread
            expirationTimer.thread = new HandlerThread("CacheExpirationThread", 1);
            expirationTimer.thread.start();
            // getLooper blocks until the started thread has prepared its looper, so start must
            // come first.
            expirationTimer.handler = new Handler(expirationTimer.thread.getLooper());

            // poll runner task
            CacheExpirationPollTimer.PollTask pollTask = expirationTimer.pollTask =
                    expirationTimer.new PollTask();

            // first poll after the minimum of the default and the configured interval.
            long delay = Math.min(CacheExpirationPollTimer.DEFAULT_POLL_INTERVAL,
                    expirationTimer.interval);
            expirationTimer.handler.postDelayed(pollTask, delay);
        }

        return new CacheManagerImpl(itemStore, expirationTimer);
    }
}
