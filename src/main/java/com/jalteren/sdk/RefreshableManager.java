/*
 * Turns a refresh interval that subclasses supply in milliseconds into whatever TimeUnit the
 * caller asks for; subclasses only implement the millisecond hook.
 */
package com.jalteren.sdk;

import java.util.concurrent.TimeUnit;

public abstract class RefreshableManager<T> {


    public long getRefreshInterval(T obj, TimeUnit units) {
        long interval = getRefreshIntervalMs(obj);
        // Coarser units truncate, e.g. 90000 ms in MINUTES gives 1; finer units multiply and
        // saturate at Long.MAX_VALUE on overflow.
        switch (units) {
            case DAYS:
                interval = TimeUnit.MILLISECONDS.toDays(interval);
                break;
            case HOURS:
                interval = TimeUnit.MILLISECONDS.toHours(interval);
                break;
            case MICROSECONDS:
                interval = TimeUnit.MILLISECONDS.toMicros(interval);
                break;
            case MINUTES:
                interval = TimeUnit.MILLISECONDS.toMinutes(interval);
                break;
            case NANOSECONDS:
                interval = TimeUnit.MILLISECONDS.toNanos(interval);
                break;
            case SECONDS:
                interval = TimeUnit.MILLISECONDS.toSeconds(interval);
                break;
            // Milliseconds, and any unit not listed, return the hook's value unchanged.
            case MILLISECONDS:
            default:
                break;
        }
        return interval;
    }

    protected abstract long getRefreshIntervalMs(T obj);
}
