/*
 * Draws the traffic tiles on the map's non-shadow pass. Drawing is skipped while the user moves
 * two or more fingers, as in a pinch, and resumes with the next touch event of any other kind.
 */
package com.jalteren.lib.tile.traffic;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

public final class TrafficTileOverlay extends Overlay {
    private final TrafficTileManager tileManager;
    private boolean pauseDrawing;

    public TrafficTileOverlay(TrafficTileManager manager) {
        super();

        this.tileManager = manager;
    }

    public final TrafficTileManager getTileManager() {
        return tileManager;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The shadow pass is skipped, so tiles are drawn once per frame.
        if (!shadow && !pauseDrawing) {
            tileManager.drawTiles(mapView, canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e, MapView mapView) {
        if (e.getPointerCount() > 1 && e.getAction() == MotionEvent.ACTION_MOVE) {
            pauseDrawing = true;
        } else {
            pauseDrawing = false;
        }
        // Returning false leaves the touch for the map and other overlays to handle.
        return false;
    }
}
