package com.jalteren.autolink.cache;

@SuppressWarnings("WeakerAccess")
public final class CacheManagerFactory {

    /**
     * Creates an instance of {@link ICacheManager} with the default poll time
     * and backing store.
     *
     * @return an instance of {@link ICacheManager}
     */
    public static final ICacheManager createDefault() {
        // Five-minute poll and in-memory store, with the timer already running.
        return new CacheManagerBuilder().build();
    }

}
