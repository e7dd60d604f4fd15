package com.jalteren.lib.tile.traffic;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Class TrafficTileRequestQueue.
 */
public final class TrafficTileRequestQueue extends LinkedHashMap<String, TrafficTileRequestOperation> {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The max size of the queue. */
    private final int maxSize;

    /**
     * Constructor for the request queue.
     *
     * @param maxSize
     *            the maximum queue size
     */
    public TrafficTileRequestQueue(int maxSize) {
        // With access order false, entries stay in insertion order, so the eldest entry is the
        // least recently inserted one, not the least recently used. The initial capacity is
        // maxSize with load factor 1.0.
        super(maxSize, 1.0f, false);
        this.maxSize = maxSize;
    }

    /**
     * Associates the specified value with the specified key in this map. If the
     * queue previously contained a mapping for the key, the old operation is
     * cancelled and the old value is replaced.
     *
     * @param key
     *            key with which the specified value is to be associated
     * @param value
     *            value to be associated with the specified key
     * @return the previous value associated with key, or null if there was no
     *         mapping for key.
     */
    @Override
    public synchronized TrafficTileRequestOperation put(String key, TrafficTileRequestOperation value) {
        // Replacing a quadkey cancels its previous operation. In an insertion-ordered map the key
        // keeps its original position in eviction order.
        if (this.containsKey(key)) {
            this.cancel(key);
        }
        return super.put(key, value);
    }

    /**
     * Cancels the TrafficTileRequestOperation associated with the given
     * quadkey, assuming one exists and hasn't yet completed.
     *
     * @param quadkey a tile's quadkey
     */
    public final synchronized void cancel(String quadkey) {
        TrafficTileRequestOperation op = this.get(quadkey);
        // Completed operations are left untouched. cancel(true) allows a running one to be
        // interrupted.
        if (op != null && !op.isComplete()) {
            op.cancel(true);
        }
    }

    /**
     * Cancels the operations associated with this queue and
     * clears it.
     */
    public final synchronized void cancelAll() {
        // cancel does not remove entries, so iterating the key set here is fine. Entries are
        // dropped only by clear afterwards.
        for(String key : this.keySet()) {
            this.cancel(key);
        }

        this.clear();
    }

    /**
     * Cancel the operation associated with the eldest element of this queue
     * when a new element exceeds the maximum size of the queue.
     *
     * @param eldest The least recently inserted entry in the map, or if
     *        this is an access-ordered map, the least recently accessed
     *        entry.  This is the entry that will be removed if this
     *        method returns true.  If the map was empty prior to the
     *        put or putAll invocation resulting in this invocation,
     *        this will be the entry that was just inserted; in other
     *        words, if the map contains a single entry, the eldest
     *        entry is also the newest.
     * @return true if the map has exceeded its maximum size.
     */
    @Override
    protected synchronized boolean removeEldestEntry(Map.Entry<String, TrafficTileRequestOperation> eldest) {

        // LinkedHashMap calls this after every insert, so at most one entry is evicted per put.
        // With maxSize 3, the fourth insert cancels and drops the first-inserted operation.
        final boolean exceedsMaxSize = size() > maxSize;

        if (exceedsMaxSize) {
            cancel(eldest.getKey());
        }

        return exceedsMaxSize;

    }

}
