/*
 * Builds the combined statistics provider once and returns that same instance until shutdown.
 * getProvider creates one ConnectivityMonitor and one CallStateTracker and passes both to every
 * sub-provider and to the CompositeStatsProvider that wraps them. shutdown shuts that provider
 * down and clears the field, so the next getProvider builds a fresh set.
 */
package com.jalteren.sdk.stats.providers;

import android.content.Context;

import com.jalteren.sdk.telephony.CallStateTracker;
import com.jalteren.sdk.telephony.ConnectivityMonitor;
import com.jalteren.sdk.utils.GroupNamingThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatsProviderFactory {

    public StatsProvider provider;

    public StatsProvider getProvider(Context context) {
        // The context only matters on the first call; later calls return the cached provider
        // whatever context is passed.
        if (provider == null) {
            ConnectivityMonitor connectivityInfo = new ConnectivityMonitor(context);
            CallStateTracker phoneInfo = new CallStateTracker(context, connectivityInfo);
            ServiceStateProvider serviceStateProvider = new ServiceStateProvider(context, connectivityInfo, phoneInfo);
            GeolocationStatsProvider locationStatsProvider = new GeolocationStatsProvider(context, connectivityInfo, phoneInfo);
            ConnectivityStatsProvider connectivityStatsProvider = new ConnectivityStatsProvider(context, connectivityInfo, phoneInfo);
            CellInfoProvider cellInfoProvider = new CellInfoProvider(context, connectivityInfo, phoneInfo);
            // A single-thread executor with named threads is given only to the traffic provider.
            ExecutorService executor = Executors.newSingleThreadExecutor(new GroupNamingThreadFactory("StatsBandwidthSampling"));
            TrafficStatsProvider trafficStatsProvider =
                    new TrafficStatsProvider(context, connectivityInfo,
                            phoneInfo, executor,
                            new TrafficStatsProvider.TrafficSource());
            ActivityInfoProvider activityInfoProvider = new ActivityInfoProvider(context, connectivityInfo, phoneInfo);
            this.provider = new CompositeStatsProvider(context, connectivityInfo, phoneInfo, serviceStateProvider,
                                                       locationStatsProvider, connectivityStatsProvider,
                                                       cellInfoProvider, trafficStatsProvider, activityInfoProvider);
        }
        return provider;
    }

    public void shutdown() {
        if (provider != null) {
            provider.shutDown();
            // Clearing the field makes a later getProvider rebuild instead of returning a
            // shut-down provider.
            provider = null;
        }
    }
}
