/*
 * Turns head-unit location updates into a geolocation source by passing each location to the one
 * listener stored by activate.
 */
package com.jalteren.lib;

import android.location.Location;

import com.jalteren.autolink.IHeadunitLocationChangedListener;
import com.jalteren.sdk.geolocation.IGeolocationSource;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;

public class HULocationSourceProxy implements IHeadunitLocationChangedListener, IGeolocationSource {

    private IOnGeolocationChangeListener callback;

    @Override
    public void onHeadunitLocationChanged(Location location) {
        // Updates that arrive before activate or after deactivate are dropped.
        if (callback != null)
            callback.onGeolocationChange(location);
    }

    @Override
    public void activate(IOnGeolocationChangeListener listener) {
        // A later activate replaces the earlier listener rather than adding another.
        this.callback = listener;
    }

    @Override
    public void deactivate() {
        callback = null;
    }
}
