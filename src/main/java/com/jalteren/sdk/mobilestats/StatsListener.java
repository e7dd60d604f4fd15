package com.jalteren.sdk.mobilestats;

import android.content.Context;

/**
 * A source of stats events (a timer, phone calls, ...).
 */
public interface StatsListener {

    /** Receives the events of a started listener. */
    interface Callback {
        void onEvent(StatsEvent event);
    }

    void start(Context context, Callback callback);

    void stop();
}
