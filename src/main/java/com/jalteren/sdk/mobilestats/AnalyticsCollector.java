package com.jalteren.sdk.mobilestats;

import android.content.Context;

import com.jalteren.sdk.Shutdownable;
import com.jalteren.sdk.config.MobileStatsConfig;
import com.jalteren.sdk.datastream.IDataStreamController;
import com.jalteren.sdk.datastream.items.StatsDataStreamItem;
import com.jalteren.sdk.stats.providers.StatsProvider;
import com.jalteren.sdk.stats.providers.StatsProviderFactory;
import com.jalteren.sdk.telephony.CellStats;

import java.util.Date;

/**
 * Collects mobile stats: on every stats event (timer tick, phone call) it takes a snapshot of the
 * phone and network values and offers it to the data stream.
 */
public class AnalyticsCollector implements StatsListener.Callback, Shutdownable {

    public final Context context;
    public final IDataStreamController dataStream;
    public final MobileStatsConfig config;
    public final StatsListener statsListener;
    public final StatsProviderFactory providerFactory = new StatsProviderFactory();
    public StatsProvider provider;

    public AnalyticsCollector(Context context, IDataStreamController dataStream, MobileStatsConfig config) {
        this.context = context;
        this.dataStream = dataStream;
        this.config = config;
        this.statsListener = new StatsCollector(config, new PhoneStateMonitor(), new TimerStatsListener(config));
    }

    public void start() {
        provider = providerFactory.getProvider(context);
        provider.initialize();
        statsListener.start(context, this);
    }

    @Override
    public void onEvent(StatsEvent event) {
        if (provider == null) {
            return;
        }
        CellStats stats = new CellStats(event, new Date());
        provider.snapshot(stats);
        dataStream.offer(new StatsDataStreamItem(stats));
    }

    @Override
    public void shutdown() {
        statsListener.stop();
        providerFactory.shutdown();
        provider = null;
    }
}
