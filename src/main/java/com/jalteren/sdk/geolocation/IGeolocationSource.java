package com.jalteren.sdk.geolocation;

/**
 * A source of location fixes; while active it reports each fix to its listener.
 */
public interface IGeolocationSource {
    void activate(IOnGeolocationChangeListener listener);

    void deactivate();
}
