/*
 * Calls a listener on a dedicated HandlerThread once every interval milliseconds until stopped.
 * start creates the thread, the handler and a CallbackRunner, and each run calls the listener and
 * then posts itself again. stop clears the handler and runner fields and quits the looper.
 * Repeated start or stop calls do nothing while the timer is already in that state.
 */
package com.jalteren.autolink.cache;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Provides a time primitive that polls in a given interval.
 */
final class CacheExpirationPollTimer {

    private final int interval;
    private final ICacheExpirationPollTimerListener listener;
    private Handler handler;
    private CallbackRunner runner;
    private boolean running;
    private HandlerThread thread;

    CacheExpirationPollTimer(int interval, ICacheExpirationPollTimerListener listener) {
        this.interval = interval;
        this.listener = listener;
    }

    final int getInterval() {
        return this.interval;
    }

    final ICacheExpirationPollTimerListener getListener() {
        return this.listener;
    }

    final boolean isRunning() {
        return this.running;
    }

    /**
     * Starts the timer.
     */
    public final void start() {

        if (!this.running) {

            this.running = true;
            this.thread = new HandlerThread("CacheExpirationThread", 1);
            this.thread.start();
            this.handler = new Handler(this.thread.getLooper());
            this.runner = new CallbackRunner();

            // The first tick comes one full interval after start, not immediately.
            this.handler.postDelayed(this.runner, this.interval);

        }

    }

    /**
     * Stops the timer.
     */
    public final void stop() {

        if (this.running) {

            this.running = false;

            this.handler.removeCallbacks(this.runner);
            this.handler = null;
            this.runner = null;

            this.thread.getLooper().quit();
            this.thread = null;

        }

    }

    public interface ICacheExpirationPollTimerListener {
        void onCacheExpirationPollTimerTick();
    }

    final class CallbackRunner implements Runnable {

        @Override
        public void run() {

            if (listener != null) {
                listener.onCacheExpirationPollTimerTick();
            }

            Handler current = handler;
            // Reschedules only while this runner is still the current one, so a tick that is
            // running during stop, or one left over from an earlier start, ends the chain.
            if (current != null && runner == this) {
                current.postDelayed(this, interval);
            }

        }

    }

}
