/*
 * Emits a TIME stats event every interval through a Runnable that posts itself again on a Handler
 * tied to the Looper of the thread that constructs the listener. start must run first, because the
 * Runnable reads the callback that start stores. restart and stop clear everything pending on the
 * handler, and restart then schedules a fresh tick one interval out.
 */
package com.jalteren.sdk.mobilestats;

import android.content.Context;
import android.os.Handler;

import com.jalteren.sdk.config.MobileStatsConfig;

public class TimerStatsListener implements StatsListener {

    public long interval;
    public StatsListener.Callback callback;
    public final Handler handler = new Handler();
    public final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            callback.onEvent(new StatsEvent(StatsEvent.StatsEventType.TIME));
            // Posting itself again keeps the ticks going until stop or restart clears the
            // handler's queue.
            handler.postDelayed(this, interval);
        }
    };

    public TimerStatsListener(MobileStatsConfig mobileStatsConfig) {
        this.interval = mobileStatsConfig.getMinStatsCollectionInterval();
    }

    @Override
    public void start(Context context, Callback callback) {
        this.callback = callback;
        this.handler.postDelayed(this.runnable, interval);
    }

    public void restart() {
        this.handler.removeCallbacksAndMessages(null);
        this.handler.postDelayed(this.runnable, interval);
    }

    @Override
    public void stop() {
        this.handler.removeCallbacksAndMessages(null);
    }
}
