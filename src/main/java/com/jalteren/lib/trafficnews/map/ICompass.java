package com.jalteren.lib.trafficnews.map;

/**
 * A source of device bearing readings.
 */
public interface ICompass {
    /** Sets the one listener of the readings; null removes it. */
    void registerCompassReadingListener(ICompassReadingsListener listener);

    void startCompass();

    void stopCompass();
}
