package com.jalteren.lib.trafficnews.map;

import com.google.android.gms.maps.model.LatLng;

/**
 * Position between two points at a fraction (0 to 1) of the way, for marker animations.
 */
public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng a, LatLng b);
}
