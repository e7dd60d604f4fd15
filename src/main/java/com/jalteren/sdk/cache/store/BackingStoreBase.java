package com.jalteren.sdk.cache.store;

import android.content.Context;

import com.jalteren.sdk.cache.ICacheBackingStore;

/**
 * Base of the backing stores made by {@link BackingStoreFactory}: keeps the context and the
 * creation info.
 */
public abstract class BackingStoreBase implements ICacheBackingStore {
    public final Context context;
    public final BackingStoreCreatorInfo info;

    protected BackingStoreBase(Context context, BackingStoreCreatorInfo info) {
        this.context = context;
        this.info = info;
    }

    /** Nothing to free here; stores holding resources free them and call this. */
    @Override
    public void release() {
    }
}
