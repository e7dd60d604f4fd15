package com.jalteren.sdk.stats.providers;

import android.content.Context;
import android.net.TrafficStats;
import android.util.Pair;

import com.jalteren.sdk.stats.PermissionValidator;
import com.jalteren.sdk.stats.StatEntry;
import com.jalteren.sdk.utils.TimeVariant;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stat provider that captures bandwidth information: e.g. upload and download speed.
 */
class BandwidthInfoProvider extends BaseStatProvider {

	private static final Logger logger = LoggerFactory.getLogger(BandwidthInfoProvider.class);

	private TrafficStatsSampler sampler;
	private ExecutorService samplingExecutor;
	private TrafficStatsDelegate statsDelegate;

	/**
	 * Creates an instance.
	 *
	 * @param context Host application context.
	 */
	public BandwidthInfoProvider(Context context) {
		// Each instance gets its own single-thread executor, which runs only the sampling loop.
		this(context, new PermissionValidator(context), Executors.newSingleThreadExecutor(), new TrafficStatsDelegate());
	}

	/**
	 * Creates an instance.
	 *
	 * @param context             Host application context.
	 * @param permissionValidator A {@link com.jalteren.sdk.stats.PermissionValidator} instance.
	 */
	public BandwidthInfoProvider(Context context, PermissionValidator permissionValidator) {
		this(context, permissionValidator, Executors.newSingleThreadExecutor(), new TrafficStatsDelegate());
	}

	/**
	 * Creates an instance.
	 *
	 * @param context             Host application context.
	 * @param permissionValidator A {@link com.jalteren.sdk.stats.PermissionValidator} instance.
	 */
	BandwidthInfoProvider(Context context, PermissionValidator permissionValidator, ExecutorService samplingExecutor, TrafficStatsDelegate statsDelegate) {
		super(context, permissionValidator);
		this.samplingExecutor = samplingExecutor;
		this.statsDelegate = statsDelegate;
		this.sampler = new TrafficStatsSampler(this.statsDelegate);
	}

	@Override
	void performInit() {
		logger.trace("Initializing provider.");
		startSampling();
	}

	@Override
	void performShutDown() {
		logger.trace("Shutting down provider.");
		stopSampling();
	}

	/**
	 * Start bandwidth sampling.
	 */
	private void startSampling() {
		logger.trace("Starting sampling.");
		sampler = new TrafficStatsSampler(statsDelegate);
		if (samplingExecutor.isShutdown()) {
			samplingExecutor = Executors.newSingleThreadExecutor();
		}
		// The sampler loops until interrupted, so it holds the executor's single thread for the
		// provider's whole lifetime.
		samplingExecutor.execute(sampler);
		logger.trace("Sampling started.");
	}

	/**
	 * Stops bandwidth sampling.
	 */
	private void stopSampling() {
		logger.trace("Stopping sampling.");
		// shutdownNow interrupts the sampling thread, and the loop ends when Thread.sleep throws
		// InterruptedException.
		samplingExecutor.shutdownNow();
		sampler = null;
		logger.trace("Sampling stopped.");
	}

	@Override
	public void snapshot(StatEntry entry) {
		// Values are the peak KB/s seen since the last reset, not an average over the interval.
		Pair<Integer, Integer> stat = sampler.obtain();
		entry.addParameter("uploadSpeed", stat.first);
		entry.addParameter("downloadSpeed", stat.second);
		logger.trace("Snapshot taken.");
		// Reset after reading so the next snapshot covers only the time since this one.
		sampler.reset();
	}

	/**
	 * Helper class that collects bandwidth info.
	 */
	static class TrafficStatsSampler implements Runnable {

		private static final long NO_VALUE = -1;
		private static final long KB = 1024;
		private static final long SAMPLE_INTERVAL = 1000;

		private long tx0 = NO_VALUE;
		private long rx0 = NO_VALUE;
		private long ts0 = NO_VALUE;
		private Pair<Integer, Integer> snapshot;
		private TrafficStatsDelegate trafficStatsDelegate;

		public TrafficStatsSampler(TrafficStatsDelegate trafficStatsDelegate) {
			this.trafficStatsDelegate = trafficStatsDelegate;
			reset();
		}

		/**
		 * Resets current snapshot.
		 */
		public synchronized void reset() {
			snapshot = new Pair<Integer, Integer>(0, 0);
		}

		/**
		 * Obtains current snapshot.
		 *
		 * @return A tuple containing upload and download speeds in kb/s.
		 */
		public synchronized Pair<Integer, Integer> obtain() {
			return snapshot;
		}

		@Override
		public void run() {
			while (true) {
				tx0 = trafficStatsDelegate.getBytesTransmitted();
				rx0 = trafficStatsDelegate.getBytesReceived();
				ts0 = TimeVariant.get().getCurrentTimeMillis();
				try {
					Thread.sleep(SAMPLE_INTERVAL);
				} catch (InterruptedException e) {
					logger.trace("Sampling canceled.");
					break;
				}
				long tx = trafficStatsDelegate.getBytesTransmitted();
				long rx = trafficStatsDelegate.getBytesReceived();
				long ts = TimeVariant.get().getCurrentTimeMillis();
				long txDiff = tx - tx0;
				long rxDiff = rx - rx0;
				long tsDiff = ts - ts0;
				long txKb = txDiff / KB;
				long rxKb = rxDiff / KB;
				// Example: 5,242,880 bytes over 2,000 ms gives 5120 KB / 2 s = 2560 KB/s. Both
				// divisions truncate, so an interval under 1000 ms gives tsSec 0.
				long tsSec = tsDiff / SAMPLE_INTERVAL;
				// The zero check avoids division by zero and reports 0 for such a short interval.
				int txKbSec = tsSec != 0 ? Math.round(txKb / tsSec) : 0;
				int rxKbSec = tsSec != 0 ? Math.round(rxKb / tsSec) : 0;
				tx0 = tx;
				rx0 = rx;
				ts0 = ts;
				// Keep the highest rate seen since the last reset.
				synchronized (this) {
					snapshot = new Pair<Integer, Integer>(
							Math.max(txKbSec, snapshot.first),
							Math.max(rxKbSec, snapshot.second));
					logger.trace("Current sampling state: TX - {}, RX - {}", snapshot.first, snapshot.second);
				}
			}
		}
	}

	/**
	 * Wraps the static TrafficStats calls so another delegate can be passed through the
	 * package-private constructor. Only mobile-network counters are read, so Wi-Fi traffic is not
	 * counted.
	 */
	static class TrafficStatsDelegate {
		public long getBytesTransmitted() {
			return TrafficStats.getMobileTxBytes();
		}

		public long getBytesReceived() {
			return TrafficStats.getMobileRxBytes();
		}
	}

}
