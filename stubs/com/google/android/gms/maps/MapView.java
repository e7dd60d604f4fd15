// Stand-in for Google Maps Android API v2 (play-services-maps), which cannot run under Robolectric: the map
// as a plain view (a FrameLayout with a plain background, nothing drawn) holding one GoogleMap. Touches work
// on the map as a user's would: a tap hits the info window shown, else the topmost marker under it (its
// icon's box), else the map; a drag pans the camera; a long press drags a draggable marker or long-clicks
// the map.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {

    private static final int BACKGROUND = 0xFFE5E3DF;
    private static final String CAMERA_STATE = "com.google.android.gms.maps.MapView.camera";

    private final GoogleMap map;
    private boolean destroyed;
    private final GestureDetector gestures;
    private Marker dragged;

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getBackground() == null) {
            setBackgroundColor(BACKGROUND);
        }
        map = new GoogleMap(this);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                map.onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                map.onScroll(distanceX, distanceY);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                dragged = map.onLongPress(e.getX(), e.getY());
            }
        }, new Handler(Looper.getMainLooper()));
    }

    /** Calls back with the map on the main thread, when the main looper next turns (not once the view is destroyed). */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) callback.onMapReady(map);
        });
    }

    /** The map of this view at once (the older, synchronous form of getMapAsync). */
    public final GoogleMap getMap() {
        return map;
    }

    /** Restores the camera saved by onSaveInstanceState. */
    public final void onCreate(Bundle savedInstanceState) {
        Bundle state = savedInstanceState == null ? null : savedInstanceState.getBundle(CAMERA_STATE);
        if (state != null) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    new LatLng(state.getDouble("lat"), state.getDouble("lng")),
                    state.getFloat("zoom"), state.getFloat("tilt"), state.getFloat("bearing"))));
        }
    }

    public final void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        Bundle state = new Bundle();
        state.putDouble("lat", camera.target.latitude);
        state.putDouble("lng", camera.target.longitude);
        state.putFloat("zoom", camera.zoom);
        state.putFloat("tilt", camera.tilt);
        state.putFloat("bearing", camera.bearing);
        outState.putBundle(CAMERA_STATE, state);
    }

    /** Nothing is rendered, so there is nothing to start or stop here. */
    public final void onStart() {
    }

    public final void onResume() {
    }

    public final void onPause() {
    }

    public final void onStop() {
    }

    public final void onLowMemory() {
    }

    /** Stops the my-location updates; no map is handed over after this. */
    public final void onDestroy() {
        destroyed = true;
        map.setMyLocationEnabled(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.fetchTiles(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragged != null) {
            int action = event.getActionMasked();
            boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
            if (end || action == MotionEvent.ACTION_MOVE) {
                map.onMarkerDrag(dragged, event.getX(), event.getY(), end);
            }
            if (end) {
                dragged = null;
            }
            return true;
        }
        gestures.onTouchEvent(event);
        return true;
    }
}
