/*
 * Wraps another click listener and drops any click that arrives within a set interval of the last
 * accepted click, timed by the elapsed-realtime clock; the default interval is 500 ms.
 */
package com.jalteren.sdk.ui;

import android.os.SystemClock;
import android.view.View;

public class DebouncedClickDecorator implements View.OnClickListener {
    public final View.OnClickListener listener;
    public long intervalMillis;
    public long lastClickTime;

    public DebouncedClickDecorator(View.OnClickListener listener) {
        this(listener, 500L);
    }

    public DebouncedClickDecorator(View.OnClickListener listener, long intervalMillis) {
        this.listener = listener;
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void onClick(View v) {
        // Example: with a 500 ms interval, a click 300 ms after the last accepted one is dropped
        // and does not update lastClickTime.
        if (SystemClock.elapsedRealtime() - lastClickTime < intervalMillis) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();

        if (listener != null) {
            listener.onClick(v);
        }
    }
}
