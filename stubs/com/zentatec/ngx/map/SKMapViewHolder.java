// Stand-in for the Zentatec map engine's SKMapViewHolder (the engine's OpenGL map is not to be had): a plain
// FrameLayout holding one SKMapSurfaceView. It keeps the map listeners and reports the surface created when it is
// attached to a window.
package com.zentatec.ngx.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKCompassListener;
import com.zentatec.ngx.map.maplistener.SKCurrentPositionSelectedListener;
import com.zentatec.ngx.map.maplistener.SKDebugListener;
import com.zentatec.ngx.map.maplistener.SKGLInitializationListener;
import com.zentatec.ngx.map.maplistener.SKMapInternationalisationListener;
import com.zentatec.ngx.map.maplistener.SKMapRegionChangedListener;
import com.zentatec.ngx.map.maplistener.SKMapScreenshotListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.map.maplistener.SKMapTapListener;
import com.zentatec.ngx.map.maplistener.SKObjectSelectedListener;
import com.zentatec.ngx.map.maplistener.SKPOIListener;
import com.zentatec.ngx.map.maplistener.SKPanListener;
import com.zentatec.ngx.map.maplistener.SKViewModeChangedListener;
import com.zentatec.ngx.map.maplistener.SKZoomListener;

public class SKMapViewHolder extends FrameLayout {

    public SKMapSurfaceView mapSurfaceView;

    public SKMapSurfaceCreatedListener mapSurfaceCreatedListener;
    public SKAnnotationListener mapAnnotationListener;
    public SKMapScreenshotListener mapScreenshotListener;
    public SKMapTapListener mapTapListener;
    public SKCompassListener compassListener;
    public SKGLInitializationListener glInitializationListener;
    public SKPanListener panListener;
    public SKZoomListener zoomListener;
    public SKMapInternationalisationListener internationalisationListener;
    public SKMapRegionChangedListener mapRegionChangedListener;
    public SKDebugListener debugListener;
    public SKCurrentPositionSelectedListener currentPositionSelectedListener;
    public SKObjectSelectedListener objectSelectedListener;
    public SKPOIListener poiListener;
    public SKViewModeChangedListener viewModeChangedListener;

    public SKMapViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapSurfaceView = new SKMapSurfaceView(context, this);
        addView(mapSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public SKMapSurfaceView getMapSurfaceView() {
        return mapSurfaceView;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mapSurfaceCreatedListener != null) {
            mapSurfaceCreatedListener.onSurfaceCreated(this);
        }
    }

    /**
     * There is no render thread to pause or resume.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void setMapSurfaceCreatedListener(SKMapSurfaceCreatedListener listener) {
        mapSurfaceCreatedListener = listener;
    }

    public void setMapAnnotationListener(SKAnnotationListener listener) {
        mapAnnotationListener = listener;
    }

    public void setMapScreenshotListener(SKMapScreenshotListener listener) {
        mapScreenshotListener = listener;
    }

    public void setMapTapListener(SKMapTapListener listener) {
        mapTapListener = listener;
    }

    public void setCompassListener(SKCompassListener listener) {
        compassListener = listener;
    }

    public void setGLInitializationListener(SKGLInitializationListener listener) {
        glInitializationListener = listener;
    }

    public void setPanListener(SKPanListener listener) {
        panListener = listener;
    }

    public void setZoomListener(SKZoomListener listener) {
        zoomListener = listener;
    }

    public void setInternationalisationListener(SKMapInternationalisationListener listener) {
        internationalisationListener = listener;
    }

    public void setMapRegionChangedListener(SKMapRegionChangedListener listener) {
        mapRegionChangedListener = listener;
    }

    public void setDebugListener(SKDebugListener listener) {
        debugListener = listener;
    }

    public void setCurrentPositionSelectedListener(SKCurrentPositionSelectedListener listener) {
        currentPositionSelectedListener = listener;
    }

    public void setObjectSelectedListener(SKObjectSelectedListener listener) {
        objectSelectedListener = listener;
    }

    public void setPoiListener(SKPOIListener listener) {
        poiListener = listener;
    }

    public void setViewModeChangedListener(SKViewModeChangedListener listener) {
        viewModeChangedListener = listener;
    }
}
