package com.jalteren.lib.trafficnews.incidents;

/**
 * Implemented by listeners that react to changes in an incidents cache item.
 */
public interface IncidentCacheObserver {
    /**
     * Gets called when the cache changes.
     * @param cache
     */
    void onCacheItemChanged(IncidentsCacheItem cache);
}
