package com.jalteren.lib.trafficnews.map;

/**
 * Receives the device bearing from an ICompass.
 */
public interface ICompassReadingsListener {
    /** @param bearing degrees clockwise from north, 0 to 360 */
    void onBearingUpdated(float bearing);
}
