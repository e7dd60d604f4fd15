package com.jalteren.sdk.cache;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.TimeUnit;

/**
 * CacheExpirationPollTimer holds the timer state and the repeating task. CacheManagerBuilder.build
 * wires and starts it, and CacheManagerImpl.release tears it down.
 */
public final class CacheExpirationPollTimer {
    /**
     * Default Poll interval. Note: The delay before the first poll is the minimum of this value and
     * {@link CacheManagerBuilder#setExpirationPollTime(long)}
     */
    public static final long DEFAULT_POLL_INTERVAL = TimeUnit.MINUTES.toMillis(3);

    // handler thread.
    public HandlerThread thread;
    // message handler.
    public Handler handler;
    // inner poll runner task
    public PollTask pollTask;

    public final long interval;
    public boolean running;
    public final ICacheExpirationPollTimerListener listener;

    /**
     * Constructs a new ExpirationTimer that will invoke 'listener.[
     * {@link ICacheExpirationPollTimerListener#onCacheExpirationPollTimerTick()} ]' every
     * 'interval' milliseconds.
     * 
     * 'interval' must be > 0
     * 
     * @param interval interval for invoking callback.
     * @param listener listener that is invoked on interval.
     */
    public CacheExpirationPollTimer(long interval, ICacheExpirationPollTimerListener listener) {
        this.interval = interval;
        this.listener = listener;
    }

    /**
     * The next run is posted only after the listener returns, so one tick ends before the next can
     * start and ticks never overlap on the single handler thread. Once release nulls the handler,
     * a tick does not reschedule.
     */
    public final class PollTask implements Runnable {
        @Override
        public final void run() {
            // invoke poll callback.
            if (listener != null) {
                listener.onCacheExpirationPollTimerTick();
            }

            // start poll again.
            if (handler != null) {
                handler.postDelayed(this, interval);
            }
        }
    }

    /**
     * Callback that is invoked whenever the interval elapses.
     */
    public interface ICacheExpirationPollTimerListener {
        /**
         * Callback that is invoked whenever the interval elapses. The act of delegating a timer can
         * create a thread which is then be used to execute this method.
         * {@link #onCacheExpirationPollTimerTick()} will be invoked for every multiple of the
         * interval using the same thread.
         */
        void onCacheExpirationPollTimerTick();
    }
}
