/*
 * Hands out java.util.Timer objects through the shared instance: a non-null static override takes
 * over, otherwise DefaultTimerFactory creates a fresh Timer named JALTEREN-SDK on every call.
 */
package com.jalteren.sdk.utils;

import java.util.Timer;

public class TimerFactory implements ITimerFactory {

    public static ITimerFactory override;

    public static TimerFactory instance = new TimerFactory();

    public static DefaultTimerFactory defaultFactory = new DefaultTimerFactory();

    public static TimerFactory get(){
        return instance;
    }

    public static final class  DefaultTimerFactory implements ITimerFactory {
        @Override
        public Timer getTimer() {
            // Each Timer starts its own non-daemon thread, which runs until the timer is
            // cancelled.
            return new Timer("JALTEREN-SDK");
        }
    }

    @Override
    public Timer getTimer() {
        return override == null ? defaultFactory.getTimer() : override.getTimer();
    }
}
