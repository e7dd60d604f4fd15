/*
 * Reports peak mobile upload and download rates in KB/s. start creates a fresh sampler and runs it
 * on the supplied executor. The sampler loops, measuring one-second changes in the mobile byte
 * counters and keeping the highest rates. snapshot writes those peaks to ups and dws and resets
 * them to zero, so each snapshot covers the time since the previous one. stop interrupts the loop
 * at its sleep.
 */
package com.jalteren.sdk.stats.providers;

import android.content.Context;
import android.net.TrafficStats;
import android.util.Pair;

import com.jalteren.sdk.telephony.CallStateTracker;
import com.jalteren.sdk.telephony.CellStats;
import com.jalteren.sdk.telephony.ConnectivityMonitor;
import com.jalteren.sdk.utils.TimeVariant;

import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrafficStatsProvider extends StatsProvider {

  public static final Logger logger = LoggerFactory.getLogger(TrafficStatsProvider.class);

  public ExecutorService executor;
  public TrafficSource source;
  public TrafficSampler sampler;

  public TrafficStatsProvider(final Context context, final ConnectivityMonitor phoneState,
                              final CallStateTracker phone,
                              final ExecutorService executor, final TrafficSource source) {
    super(context, phoneState, phone);
    this.executor = executor;
    this.source = source;
    // Built here as well as in start, so snapshot sees a sampler with zero rates before start
    // runs.
    this.sampler = new TrafficSampler(source);
  }

  @Override
  public void start() {
    this.sampler = new TrafficSampler(source);
    executor.execute(this.sampler);
  }

  @Override
  public void stop() {
    // shutdownNow interrupts the sampler and leaves the executor refusing new tasks, so a later
    // start cannot reuse this executor.
    executor.shutdownNow();
    this.sampler = null;
  }

  @Override
  public void snapshot(CellStats stats) {
    final Pair<Integer, Integer> sample = sampler.getRates();
    stats.put("ups", sample.first);
    stats.put("dws", sample.second);
    // Resetting after the read means the next snapshot reports only peaks measured after this one.
    sampler.reset();
  }

  public static class TrafficSource {

  }

  public static class TrafficSampler implements Runnable {

    public long previousTxBytes = -1;
    public long previousRxBytes = -1;
    public long previousTime = -1;
    public Pair<Integer, Integer> rates = null;
    public TrafficSource source;

    public TrafficSampler(TrafficSource source) {
      this.source = source;
      reset();
    }

    public synchronized Pair<Integer, Integer> getRates() {
      return this.rates;
    }

    public synchronized void reset() {
      this.rates = new Pair<Integer, Integer>(0, 0);
    }

    // Samples mobile traffic once a second and keeps the peak KB/s rates; unreadable counters count as zero
    @Override
    public void run() {
      for (; ; ) {
        previousTxBytes = 0;
        try {
          previousTxBytes = TrafficStats.getMobileTxBytes();
        } catch (RuntimeException ignore) {
        }
        previousRxBytes = 0;
        try {
          previousRxBytes = TrafficStats.getMobileRxBytes();
        } catch (RuntimeException ignore) {
        }
        previousTime = TimeVariant.get().getCurrentTimeMillis();

        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          logger.info("Traffic sampler terminated");
          return;
        }

        long txBytes = 0;
        try {
          txBytes = TrafficStats.getMobileTxBytes();
        } catch (RuntimeException ignore) {
        }
        long rxBytes = 0;
        try {
          rxBytes = TrafficStats.getMobileRxBytes();
        } catch (RuntimeException ignore) {
        }
        long time = TimeVariant.get().getCurrentTimeMillis();

        final long deltaUp = txBytes - this.previousTxBytes;
        final long deltaDown = rxBytes - this.previousRxBytes;
        final long deltaTime = time - this.previousTime;

        // Each step uses integer division: 3000 bytes over 1500 ms gives up 2 and delta 1, so kUp
        // is 2, while an interval under 1000 ms gives delta 0 and a rate of 0.
        long up = (deltaUp / 1024);
        long down = (deltaDown / 1024);
        long delta = (deltaTime / 1000);
        int kUp = delta != 0 ? Math.round(up / delta) : 0;
        int kDown = delta != 0 ? Math.round(down / delta) : 0;

        previousTxBytes = txBytes;
        previousRxBytes = rxBytes;
        previousTime = time;

        synchronized (this) {
          // The max keeps the peak since the last reset; the lock is the sampler itself, the same
          // one getRates and reset use, so a reset cannot land between reading the old pair and
          // storing the new one.
          this.rates = new Pair<Integer, Integer>(Math.max(kUp, rates.first),
                                                  Math.max(kDown, rates.second));
        }
      }
    }
  }
}
