/*
 * Produces a ParkingInfoCache by taking an ICacheManager and a ParkingManager from their providers
 * on every get() and handing both to ParkingModule.provideParkingCore. The static provide also
 * serves callers that already hold both values, and throws a NullPointerException with a fixed
 * message if the module returns null.
 */
package app.di;

import app.parking.ParkingInfoCache;
import com.jalteren.sdk.ParkingManager;
import com.jalteren.sdk.cache.ICacheManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NavCacheFactory implements Provider {
    public final ParkingModule module;
    public final Provider<ICacheManager> cacheManagerProvider;
    public final Provider<ParkingManager> parkingManagerProvider;

    public NavCacheFactory(ParkingModule module, Provider<ICacheManager> cacheManagerProvider, Provider<ParkingManager> parkingManagerProvider) {
        this.module = module;
        this.cacheManagerProvider = cacheManagerProvider;
        this.parkingManagerProvider = parkingManagerProvider;
    }

    @Override
    public ParkingInfoCache get() {
        // Both providers are queried on every call, the cache manager first. Whether they hand
        // back fresh or shared instances depends on those providers, not on this class.
        return NavCacheFactory.provide(this.module, this.cacheManagerProvider.get(), this.parkingManagerProvider.get());
    }

    public static ParkingInfoCache provide(ParkingModule module, ICacheManager cacheManager, ParkingManager parkingManager) {
        return Preconditions.checkNotNull(module.provideParkingCore(cacheManager, parkingManager), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static NavCacheFactory create(ParkingModule module, Provider<ICacheManager> cacheManagerProvider, Provider<ParkingManager> parkingManagerProvider) {
        return new NavCacheFactory(module, cacheManagerProvider, parkingManagerProvider);
    }
}
