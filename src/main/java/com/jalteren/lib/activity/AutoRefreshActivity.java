package com.jalteren.lib.activity;

import com.jalteren.lib.Constants;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Auto-refresh activity. This activity is used to run in background and update some parameters from back end. 
 */
public abstract class AutoRefreshActivity extends AppBarActivity {
	protected ScheduledThreadPoolExecutor executor;
	protected long initialDelay = 0;
	protected volatile long updateTimeStamp = 0;

	/**
	 * 
	 * @return refresh period/interval
	 */
	public long getRefreshPeriod() {
		// 180000 ms, i.e. one refresh every 3 minutes.
		return Constants.REFRESH_PERIOD;
	}
	
	/**
	 * This method should be overriden in child classes and execute backend calls.
	 */
	public abstract void getLatestData();

	/**
	 * Stops scheduled task.
	 */
	public void stopTimer() {
		if (executor != null) {
			// Shutdown lets a task already running finish but cancels all later periodic runs.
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
	 * It has to be overridden in child classes in cases when default behaviour is not acceptable. 
	 * 
	 * @return true when activity needs to be updated, otherwise false.
	 */
	public boolean needsUpdate() {
		boolean needsUpdate = true;

		if (updateTimeStamp > 0) {
			// Side effect: the time since the last refresh is stored in initialDelay for
			// resetTimer. E.g. a refresh 60000 ms ago gives false here, and the next run comes
			// after 180000 - 60000 = 120000 ms.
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
		// The timestamp is set only after getLatestData returns, so a call that throws leaves the
		// old value.
		updateTimeStamp = System.currentTimeMillis();
	}

	public void resetTimer() {
		resetTimer(false);
	}
	/**
	 * Reset timer for specified time interval or flag.
	 * @param isNewTimer  update initialDelay variable or not.
	 */
	public void resetTimer(boolean isNewTimer) {
		stopTimer();
		
		if(isNewTimer) {
			initialDelay = 0;
		}
		executor = new ScheduledThreadPoolExecutor(1);	
		// With initialDelay 0 or above one period, the first run waits a full period; otherwise it
		// waits out the rest of the current one.
		executor.scheduleAtFixedRate(requestTask, initialDelay != 0 && initialDelay <= getRefreshPeriod() ? (getRefreshPeriod() -initialDelay) : getRefreshPeriod(), getRefreshPeriod(), TimeUnit.MILLISECONDS);
	}

	public Runnable requestTask = new Runnable() {
		@Override
		public void run() {
			// Runs on the executor's worker thread, so getLatestData is called off the UI thread.
			refresh();
		}
	};
}
