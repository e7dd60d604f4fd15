package com.jalteren.lib.route.dynamic;

import com.jalteren.lib.route.RoutesCollection;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DynamicRoutesCollection extends RoutesCollection {
    private static final long serialVersionUID = 4370919461125537686L;
    
    /**
     * Each collection owns a single-thread scheduler that runs its expiry once.
     */
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    
    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            // Removal is by identity, so only this collection leaves the cache.
            DynamicRouteManager.getInstance().deleteRouteFromCache(DynamicRoutesCollection.this);
        }
    };

    /** Constructor, schedules the removal of this collection from the cache **/
    public DynamicRoutesCollection(final int locationId, final long expirationPeriod) {
        super(locationId);

        // An expiration period of 0 keeps the collection cached indefinitely.
        if (expirationPeriod != 0) {
            worker.schedule(timer, expirationPeriod, TimeUnit.MILLISECONDS);
            // The pending expiry still runs; the thread ends once it has.
            worker.shutdown();
        }
    }
}
