/*
 * Runs posted tasks in order on one background HandlerThread; start must come first to create the
 * thread and its Handler, and stop quits the looper and clears both.
 */
package com.jalteren.lib.tile.traffic;

import android.os.Handler;
import android.os.HandlerThread;

public final class TrafficTileWorkingThread {

	private static final String THREAD_NAME="JalterenTrafficTilesThread";
	private HandlerThread updateThread;
	private Handler updateHandler;

	public void start(){
		updateThread = new HandlerThread(THREAD_NAME);
		updateThread.start();
		updateHandler = new Handler(updateThread.getLooper());
	}

	public void stop(){
		if(updateThread != null){
			updateThread.getLooper().quit();
			updateThread = null;
			updateHandler = null;
		}
	}

	/**
	 * Before start or after stop the task is silently dropped.
	 */
	public void runOnWorkerThread(Runnable runnable) {
		if (updateHandler != null) {
			updateHandler.post(runnable);
		}
	}

	public Handler getHandler() {
		return new Handler(updateThread.getLooper());
	}
}
