package com.jalteren.lib.activity;

import com.google.android.maps.MapActivity;
import com.jalteren.lib.Constants;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Auto-refresh activity. This activity is used to run in background and update some parameters from back end. 
 */
public abstract class AutoRefreshMapActivity extends MapActivity {
	protected ScheduledThreadPoolExecutor executor;
	protected long initialDelay = 0;
	protected volatile long updateTimeStamp = 0;

	/**
	 * 
	 * @return the refresh period
	 */
	public long getRefreshPeriod() {
		// 180000 ms, so the map data refreshes every 3 minutes.
		return Constants.REFRESH_PERIOD;
	}
	
	/** This method should be overriden in child classes and execute backend calls */  
	public abstract void getLatestData();

	/**
	 * Stop the timer
	 */
	public void stopTimer() {
		if (executor != null) {
			// Pending periodic runs are dropped; a run already in progress still completes.
			executor.shutdown();
			executor = null;
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if(needsUpdate()) refresh();

		resetTimer();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopTimer();
	}

	/**
	 * It has to be overriden in child classes in cases when default behaviour is not acceptable. 
	 * 
	 * @return true when activity needs to be updated, otherwise false.
	 */
	public boolean needsUpdate() {
		boolean needsUpdate = true;

		if (updateTimeStamp > 0) {
			// Also records the elapsed time in initialDelay for the next resetTimer. E.g. a
			// refresh 30000 ms ago skips refreshing now and schedules the first run 150000 ms
			// later.
			initialDelay = System.currentTimeMillis() - updateTimeStamp;
			if (initialDelay < getRefreshPeriod()) {
				needsUpdate = false;
			}
		}
		return needsUpdate;
	}

	/** This method should be used to call getLatestData() method and store timestamp of last successful call */
	public void refresh() {
		getLatestData();
		// Stored after the call returns; if getLatestData throws, the previous timestamp is kept.
		updateTimeStamp = System.currentTimeMillis();
	}

	public void resetTimer() {
		resetTimer(false);
	}
	

	/**
	 * Reset the timer. The first run is scheduled for the rest of the current period.
	 * 
	 * @param forceRefresh resets the initial delay, so the first run comes after a full period. 
	 */
	public void resetTimer(boolean forceRefresh) {
		stopTimer();
		
		if(forceRefresh) {
			initialDelay = 0;
		}
		executor = new ScheduledThreadPoolExecutor(1);
		// A zero or over-period initialDelay falls back to a full period before the first run.
		executor.scheduleAtFixedRate(requestTask, initialDelay != 0 && initialDelay <= getRefreshPeriod() ? (getRefreshPeriod() -initialDelay) : getRefreshPeriod(), getRefreshPeriod(), TimeUnit.MILLISECONDS);
	}

	public Runnable requestTask = new Runnable() {
		@Override
		public void run() {
			// Executed on the single executor thread, not the UI thread.
			refresh();
		}
	};
}
