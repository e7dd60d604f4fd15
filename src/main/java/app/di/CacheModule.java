/*
 * Builds six named cache managers, each over its own default backing store that
 * BackingStoreFactory returns for the store name passed in. The @Named qualifier is how consumers
 * pick one, since all six share the ICacheManager type.
 */
package app.di;

import android.content.Context;

import com.jalteren.sdk.cache.CacheManagerBuilder;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.cache.store.BackingStoreFactory;

import javax.inject.Named;
import javax.inject.Singleton;

public class CacheModule {

    /**
     * Search, Itinerary and Parking set no expiration poll time or memory flag, so they keep
     * whatever defaults CacheManagerBuilder supplies.
     */
    @Singleton
    @Named("Search")
    public ICacheManager provideSearchCache(final Context context) {
        return new CacheManagerBuilder()
                .setBackingStore(new BackingStoreFactory().getDefault(context, "search"))
                .build();

    }

    @Singleton
    @Named("Itinerary")
    public ICacheManager provideItineraryCache(final Context context) {
        return new CacheManagerBuilder()
                .setBackingStore(new BackingStoreFactory().getDefault(context, "itinerary"))
                .build();
    }

    @Singleton
    @Named("Parking")
    public ICacheManager provideParkingCache(final Context context) {
        return new CacheManagerBuilder()
                .setBackingStore(new BackingStoreFactory().getDefault(context, "parking"))
                .build();
    }

    @Singleton
    @Named("Community")
    public ICacheManager provideCommunityCache(final Context context) {
        return new CacheManagerBuilder()
                .setBackingStore(new BackingStoreFactory().getDefault(context, "community"))
                .setExpirationPollTime(3600 * 1000) // one hour in milliseconds
                .build();
    }

    @Singleton
    @Named("Incidents")
    public ICacheManager provideIncidentsCache(final Context context) {
        // The qualifier is Incidents but the store name is local_incidents; the two are
        // independent, and only the string passed to getDefault reaches the backing store.
        return new CacheManagerBuilder()
                .setBackingStore(new BackingStoreFactory().getDefault(context, "local_incidents"))
                .setExpirationPollTime(3600 * 1000) // one hour in milliseconds
                .build();
    }

    @Singleton
    @Named("RouteIssue")
    public ICacheManager provideRouteIssueCache(final Context context) {
        // 3600 * 1000 = 3,600,000 ms per hour, and times 4 gives 14,400,000, well within int
        // range, so the int product does not overflow. This is the only cache here that calls
        // setKeepCacheInMemory.
        return new CacheManagerBuilder()
                .setBackingStore(new BackingStoreFactory().getDefault(context, "routeIssue"))
                .setKeepCacheInMemory(false)
                .setExpirationPollTime(4 * 3600 * 1000) // four hours in milliseconds
                .build();
    }
}
