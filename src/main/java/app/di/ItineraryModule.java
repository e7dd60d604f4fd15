package app.di;

import com.jalteren.sdk.ItineraryManager;
import com.jalteren.sdk.cache.ICacheManager;

import app.cache.CacheController;
import app.model.Listener;

import javax.inject.Named;
import javax.inject.Singleton;

public class ItineraryModule {
    /**
     * The qualifier selects the cache over the itinerary store. Every ICacheManager in
     * CacheModule is qualified, so without it no binding would match.
     */
    @Singleton
    public CacheController provideItineraryService(final ItineraryManager itineraryManager, final Listener core, @Named("Itinerary") final ICacheManager cacheManager) {
        return new CacheController(itineraryManager, core, cacheManager);
    }
}
