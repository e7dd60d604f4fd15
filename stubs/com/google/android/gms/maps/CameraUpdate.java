// Stand-in for Google Maps Android API v2 (play-services-maps), which cannot run under Robolectric: a
// camera move, worked out against the map (its camera and view size) when it is applied.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Move {
        CameraPosition apply(GoogleMap map);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
