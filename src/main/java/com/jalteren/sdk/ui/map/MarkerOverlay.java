/*
 * Contract for a marker layer driven by a hosting map fragment: it receives map-ready and camera
 * callbacks, follows pause and resume, saves and restores state in a shared Bundle, and refreshes
 * on demand.
 */
package com.jalteren.sdk.ui.map;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;

public interface MarkerOverlay extends OnMapReadyCallback {
    void onCameraChange(CameraPosition cameraPosition);

    @Override
    void onMapReady(GoogleMap googleMap);

    void pause();

    void recycle();

    void refresh(boolean autoRefresh);

    void restoreState(Bundle state);

    void resume();

    void saveState(Bundle state);

    void setRefreshAllowed(boolean refreshAllowed);
}
