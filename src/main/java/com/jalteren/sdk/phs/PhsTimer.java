package com.jalteren.sdk.phs;

/**
 * An interface definition for the timer needed to schedule 
 * upload of the samples once they're collected and batched
 */
public interface PhsTimer {

    /**
     * Timer operating mode
     */
   enum PhsTimerMode{
        /*Nothing is set yet */
        UNKNOWN,
        TURBO
    }

    /**
     * Call this method to set new intervals. Calling this method should be the main way of configuring
     * PHS-uploading timer. 
     * 
     * @param periodMillis - every tick will be dispatched once per this many millis
     * @param maxTimeMs - how much the timer can keep ticking for 
     */
    public void setIntervals(long periodMillis, long maxTimeMs);
    
    /**
     * Explicitly cancels timer, supressing all events
     */
    public void cancel();
    
    /**
     * Defines all (two) events that are of interest to the FCall controller
     */
    static interface PhsTimerListener {
        /**
         * Delivered once per period, including the period that ends the timer.
         */
        void onTimerTick();
        /**
         * Delivered once when the maximum time is used up, right after the final tick; no ticks
         * follow.
         */
        void onTimerFinished();
    }   
}
