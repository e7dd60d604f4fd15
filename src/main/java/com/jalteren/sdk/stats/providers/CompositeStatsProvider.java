/*
 * Presents several providers as one. start initializes each child and stop shuts each one down.
 * snapshot asks, in the order given, only the children that are initialized and not shut down to
 * write into the shared stats.
 */
package com.jalteren.sdk.stats.providers;

import android.content.Context;

import com.jalteren.sdk.telephony.CallStateTracker;
import com.jalteren.sdk.telephony.CellStats;
import com.jalteren.sdk.telephony.ConnectivityMonitor;

import java.util.Arrays;
import java.util.List;

public class CompositeStatsProvider extends StatsProvider {

  public final List<StatsProvider> providers;

  public CompositeStatsProvider(final Context context, final ConnectivityMonitor telephony,
                                final CallStateTracker phoneInfo, StatsProvider... providers) {
    super(context, telephony, phoneInfo);
    // Arrays.asList gives a fixed-size list backed by the varargs array.
    this.providers = Arrays.asList(providers);
  }

  @Override
  public synchronized void start() {
    for (StatsProvider p : providers) {
      p.initialize();
    }
  }

  @Override
  public synchronized void stop() {
    for (StatsProvider p : providers) {
      p.shutDown();
    }
  }

  @Override
  public void snapshot(final CellStats stats) {
    for (StatsProvider p : providers) {
      if (p.isInitialized() && !p.isShutDown()) {
        p.snapshot(stats);
      }
    }
  }
}
