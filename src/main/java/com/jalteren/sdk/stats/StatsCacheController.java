/*
 * Stores stat entries in a cache manager under a single tag and later reads or removes them. Each
 * entry is added under its composite key with an absolute expiration time, computed at add time as
 * the current time plus the retention period. getCachedEntries returns everything under the tag.
 * clearCachedEntries removes by key only the entries passed in, so entries cached after that list
 * was read stay.
 */
package com.jalteren.sdk.stats;

import android.content.Context;

import com.jalteren.sdk.cache.CacheManagerBuilder;
import com.jalteren.sdk.cache.ICacheItemExpirationPolicy;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.cache.expiration.AbsoluteTimeExpirationPolicy;
import com.jalteren.sdk.cache.store.BackingStoreFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller responsible for caching and retrieving stats entries.
 */
class StatsCacheController {
    private static final Logger logger = LoggerFactory.getLogger(StatsCacheController.class);

    private static final String CACHE_ENTRIES_TAG = "stats";

    private final ICacheManager cacheManager;
    private final long statEntryRetentionTimeMs;

    /**
     * Creates instance of <b>StatsCacheController</b> using default cache manager.
     */
    public StatsCacheController(Context context, long entryRetentionTimeMs) {
        // The default backing store is created for the context under the same tag name, and the
        // cache is not kept in memory.
        this(new CacheManagerBuilder()
                .setBackingStore(new BackingStoreFactory().getDefault(context, CACHE_ENTRIES_TAG))
                .setKeepCacheInMemory(false)
                .build(), entryRetentionTimeMs);
    }

    public StatsCacheController(ICacheManager cacheManager, long statEntryRetentionTimeMs) {
        this.cacheManager = cacheManager;
        this.statEntryRetentionTimeMs = statEntryRetentionTimeMs;
    }

    /**
     * Caches <see cref="StatEntry"/> in internal cache.
     */
    public void cacheEntry(final StatEntry item) {
        logger.trace("Caching entry");

        ICacheItemExpirationPolicy policy = getExpirationPolicyForItem();
        // Tagging every entry with CACHE_ENTRIES_TAG is what lets getCachedEntries fetch all of
        // them in one call.
        cacheManager.add(item.getCompositeKey(), item, CACHE_ENTRIES_TAG, policy);
    }

    /**
     * Retrieves all cached entries.
     */
    public List<Object> getCachedEntries() {
        return cacheManager.getAllByTag(CACHE_ENTRIES_TAG);
    }

    /**
     * Deletes the given cached entries; entries cached since they were read stay.
     */
    public void clearCachedEntries(List<Object> entries) {
        logger.trace("Clearing cached entries");
        for (Object entry : entries) {
            // Each element is cast to StatEntry; any other object in the list throws
            // ClassCastException and stops the loop, leaving later entries in the cache.
            cacheManager.remove(((StatEntry) entry).getCompositeKey());
        }
    }

    private ICacheItemExpirationPolicy getExpirationPolicyForItem() {
        Calendar calendar = Calendar.getInstance();
        // Example: with a retention of 3,600,000 ms, an entry cached at 10:00 expires at 11:00. A
        // retention of zero sets the expiry to the moment of caching.
        calendar.setTimeInMillis(System.currentTimeMillis() + statEntryRetentionTimeMs);
        Date expirationTime = calendar.getTime();
        return new AbsoluteTimeExpirationPolicy(expirationTime);
    }
}
