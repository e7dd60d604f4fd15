package com.jalteren.sdk.phs;

import java.util.LinkedList;

/**
 * A first-in first-out queue of PHS samples, optionally keeping only the most recent ones.
 */
public class ConfigEntry extends LinkedList<Phs> {

    /** Most samples kept; 0 keeps all. */
    public final int maxSize;

    public ConfigEntry() {
        this(0);
    }

    public ConfigEntry(int maxSize) {
        this.maxSize = maxSize;
    }

    /** Appends the sample; when full, the oldest one is dropped first. */
    @Override
    public boolean add(Phs phs) {
        if (maxSize > 0 && size() >= maxSize) {
            removeFirst();
        }
        return super.add(phs);
    }
}
