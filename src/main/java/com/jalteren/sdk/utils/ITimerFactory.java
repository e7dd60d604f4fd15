package com.jalteren.sdk.utils;

import java.util.Timer;

/**
 * Makes the timers the SDK schedules with; replaceable so that timing can be controlled.
 */
public interface ITimerFactory {
    Timer getTimer();
}
