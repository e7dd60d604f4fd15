/*
 * Provides the parking manager from the SDK core, and a ParkingInfoCache that combines it with the
 * cache named Parking.
 */
package app.di;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.ParkingManager;
import com.jalteren.sdk.cache.ICacheManager;

import app.parking.ParkingInfoCache;

import javax.inject.Named;
import javax.inject.Singleton;

public final class ParkingModule {
    /**
     * Takes the Parking-named cache manager and the parking manager as given and builds a new
     * ParkingInfoCache on each call.
     */
    @Singleton
    public ParkingInfoCache provideParkingCore(@Named("Parking") ICacheManager cacheManager, ParkingManager parkingManager) {
        return new ParkingInfoCache(cacheManager, parkingManager);
    }

    @Singleton
    public ParkingManager provideParkingManager() {
        // Returns whatever JalterenCore.getParkingManager() gives; nothing is built here.
        return JalterenCore.getParkingManager();
    }
}
