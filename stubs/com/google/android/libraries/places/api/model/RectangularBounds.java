// Stand-in for the Google Places SDK for Android (com.google.android.libraries.places, not served):
// a rectangular LocationBias.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLngBounds;

public final class RectangularBounds implements LocationBias {

    private final LatLngBounds bounds;

    private RectangularBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    public static RectangularBounds newInstance(LatLngBounds bounds) {
        return new RectangularBounds(bounds);
    }

    public com.google.android.gms.maps.model.LatLng getSouthwest() {
        return bounds.southwest;
    }

    public com.google.android.gms.maps.model.LatLng getNortheast() {
        return bounds.northeast;
    }

    @Override
    public String toString() {
        return String.valueOf(bounds);
    }
}
