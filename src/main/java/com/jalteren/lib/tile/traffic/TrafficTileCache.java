/*
 * Keeps traffic tiles in one process-wide LRU cache keyed by quadkey and weighted by each tile's
 * bitmap size, and recycles a tile's bitmap whenever the cache drops or replaces it. The instance
 * is created lazily, and every static accessor locks it. updateCacheSize discards the instance so
 * that the next access builds one with the new limit. A single-thread scheduler can evict
 * everything after a delay; a later schedule or stopSelfRelease cancels the earlier one.
 */
package com.jalteren.lib.tile.traffic;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class TrafficTileCache extends LruCache<String, TrafficTile> {
    /**
     * Limit in bytes, read only by the constructor, so a change affects only instances built
     * afterwards.
     */
    private static int CACHE_SIZE = 8 * 1024 * 1024;

    private static TrafficTileCache instance;
    private static Object instanceLock = new Object();
    private static Object executorLock = new Object();

    private ScheduledExecutorService executor;

    private TrafficTileCache() {
        super(CACHE_SIZE);
    }

    private static final TrafficTileCache getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new TrafficTileCache();
                }
            }
        }

        return instance;
    }

    public static final void updateCacheSize(int cacheSize) {
        CACHE_SIZE = cacheSize;

        // evictAll releases every tile through entryRemoved before the instance is dropped.
        if (instance != null) {
            synchronized (instance) {
                instance.evictAll();
                instance = null;
            }
        }
    }

    public static TrafficTile getOrAddTileByKey(String key, TrafficTile newTile) {
        TrafficTileCache instance = getInstance();
        synchronized (instance) {
            // A hit returns the cached tile and discards the caller's new one; a miss stores it,
            // and that put may evict least recently used tiles, which releases them.
            TrafficTile result = instance.get(key);
            if (result == null) {
                instance.put(key, newTile);
                result = newTile;
            }

            return result;
        }
    }

    public static void removeTileByKey(String key) {
        TrafficTileCache instance = getInstance();
        synchronized (instance) {
            instance.remove(key);
        }
    }

    public static void removeAllTiles() {
        TrafficTileCache instance = getInstance();
        synchronized (instance) {
            instance.evictAll();
        }
    }

    public static void updateTileByKey(String key, TrafficTile tile, Bitmap bitmap, int bitmapSize) {
        TrafficTileCache instance = getInstance();
        synchronized (instance) {
            // Removing first makes entryRemoved release the tile, recycling its old bitmap and
            // marking it Released. setPending then lets setBitmap accept the new bitmap, and the
            // put comes last so sizeOf charges the new size.
            instance.remove(key);
            tile.setPending();
            tile.setBitmap(bitmap, bitmapSize);
            instance.put(key, tile);
        }
    }

    public static void selfReleaseDelayed() {
        final TrafficTileCache instance = getInstance();
        synchronized (executorLock) {
            if (instance.executor != null) {
                instance.executor.shutdownNow();
                instance.executor = null;
            }

            // Every tile is evicted 300000 ms, or five minutes, after scheduling.
            final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
            instance.executor = executor;
            instance.executor.schedule(new Runnable() {
                @Override
                public void run() {
                    instance.evictAll();
                    executor.shutdown();
                    // The field is cleared only if no newer schedule has replaced this executor
                    // meanwhile.
                    synchronized (executorLock) {
                        if (instance.executor == executor) {
                            instance.executor = null;
                        }
                    }
                }
            }, 300000, TimeUnit.MILLISECONDS);
        }
    }

    public static void stopSelfRelease() {
        final TrafficTileCache instance = getInstance();
        synchronized (executorLock) {
            if (instance.executor != null) {
                instance.executor.shutdownNow();
                instance.executor = null;
            }
        }
    }

    @Override
    protected final int sizeOf(String key, TrafficTile value) {
        // Tiles without a bitmap still weigh the 512 * 512 default that TrafficTile keeps after
        // release.
        return value.getBitmapSize();
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, TrafficTile oldValue, TrafficTile newValue) {
        // LruCache calls this for evictions, explicit removals and replacements alike, so any tile
        // leaving the cache loses its bitmap.
        if (oldValue != null) {
            oldValue.release();
        }
    }
}
