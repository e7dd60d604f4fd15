// Stand-in for the Zentatec map engine's SKMapSurfaceView (the engine's OpenGL map and its map data are not to be
// had): a plain FrameLayout that draws no map. It keeps its camera (center, zoom level, rotation) and its
// annotations, converts positions with spherical (web) Mercator at 256 pixels per tile, tells the holder's
// listeners about taps and hands out screenshots of what the view draws.
package com.zentatec.ngx.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.positioner.SKPosition;
import com.zentatec.ngx.positioner.SKPositionerManager;
import com.zentatec.ngx.util.Constants;
import com.zentatec.ngx.util.SKLogging;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SKMapSurfaceView extends FrameLayout {

    public static final String TAG = "SKMapSurfaceView";

    /**
     * Web Mercator sphere radius in meters.
     */
    public static final double MERCATOR_RADIUS = 6378137;

    public SKMapViewHolder holder;
    public SKMapSettings mapSettings = new SKMapSettings();
    public SKCoordinate center = new SKCoordinate(0, 0);
    public float zoomLevel = Constants.DEFAULT_ZOOM_LEVEL;
    /**
     * Heading shown at the top of the map, in degrees clockwise from north.
     */
    public float mapRotation;
    public final Map<Integer, SKAnnotation> annotations = new LinkedHashMap<>();
    public boolean currentPositionIconShown = true;
    public boolean headingIndicatorShown = true;
    public GestureDetector gestureDetector;

    public SKMapSurfaceView(Context context, SKMapViewHolder holder) {
        super(context);
        this.holder = holder;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                SKAnnotation annotation = annotationAt(e.getX(), e.getY());
                if (annotation != null && SKMapSurfaceView.this.holder.mapAnnotationListener != null) {
                    SKMapSurfaceView.this.holder.mapAnnotationListener.onAnnotationSelected(annotation);
                } else if (annotation == null && SKMapSurfaceView.this.holder.mapTapListener != null) {
                    SKMapSurfaceView.this.holder.mapTapListener.onSingleTap(new SKScreenPoint(e.getX(), e.getY()));
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (SKMapSurfaceView.this.holder.mapTapListener != null) {
                    SKMapSurfaceView.this.holder.mapTapListener.onDoubleTap(new SKScreenPoint(e.getX(), e.getY()));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (SKMapSurfaceView.this.holder.mapTapListener != null) {
                    SKMapSurfaceView.this.holder.mapTapListener.onLongPress(new SKScreenPoint(e.getX(), e.getY()));
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public SKMapSettings getMapSettings() {
        return mapSettings;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Zoom levels run from Constants.MAXIMUM_ZOOM_LEVEL (1, the whole world) to Constants.MINIMUM_ZOOM_LEVEL (19,
     * street level); values outside are clamped.
     */
    private void setZoom(float zoom) {
        zoomLevel = Math.max(Constants.MAXIMUM_ZOOM_LEVEL, Math.min(Constants.MINIMUM_ZOOM_LEVEL, zoom));
    }

    /**
     * Nothing is drawn, so the zoom is set at once.
     */
    public void setZoomSmooth(float zoom, int duration) {
        setZoom(zoom);
    }

    public void animateToZoomLevel(float zoom) {
        setZoom(zoom);
    }

    /**
     * The map turns, not the Android view: the rotation is the camera's.
     */
    @Override
    public void setRotation(float rotation) {
        mapRotation = rotation;
    }

    /**
     * Zooms in one level keeping the position under the point in place.
     */
    public void zoomInAt(SKScreenPoint point) {
        double[] anchor = gpsToMercator(fromScreen(point.getX(), point.getY()));
        double[] middle = gpsToMercator(center);
        center = mercatorToGps((middle[0] + anchor[0]) / 2, (middle[1] + anchor[1]) / 2);
        setZoom(zoomLevel + 1);
    }

    public void centerOnCurrentPosition(float zoom, boolean animate, int duration) {
        SKPosition position = SKPositionerManager.getInstance().getCurrentGPSPosition(true);
        if (position != null) {
            center = position.getCoordinate();
        }
        setZoom(zoom);
    }

    public void changeMapVisibleRegion(SKCoordinateRegion region, boolean animate) {
        center = region.getCenter();
        setZoom(region.getZoomLevel());
    }

    /**
     * Centers the box and, once the view has a size, takes the closest zoom that shows all of it inside the
     * padding.
     */
    public void fitBoundingBox(SKBoundingBox box, int left, int top, int right, int bottom) {
        double[] topLeft = gpsToMercator(box.getTopLeft());
        double[] bottomRight = gpsToMercator(box.getBottomRight());
        center = mercatorToGps((topLeft[0] + bottomRight[0]) / 2, (topLeft[1] + bottomRight[1]) / 2);
        int width = getWidth() - left - right;
        int height = getHeight() - top - bottom;
        double metersPerPixel = Math.max(Math.abs(bottomRight[0] - topLeft[0]) / width, Math.abs(topLeft[1] - bottomRight[1]) / height);
        if (width > 0 && height > 0 && metersPerPixel > 0) {
            setZoom((float) (Math.log(2 * Math.PI * MERCATOR_RADIUS / (256 * metersPerPixel)) / Math.log(2)));
        }
    }

    public void showCurrentPositionIconForCcp(boolean show) {
        currentPositionIconShown = show;
    }

    public void showHeadingIndicator(boolean show) {
        headingIndicatorShown = show;
    }

    /**
     * Reads a JSON settings file (for example the map creator file) and applies the settings this view keeps,
     * by their Constants keys.
     */
    public void applySettingsFromFile(String path) {
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
            mapSettings.followPositions = json.optBoolean(Constants.FOLLOW_POSITIONS, mapSettings.followPositions);
            mapSettings.mapRotationEnabled = json.optBoolean(Constants.MAP_ROTATION_ENABLED, mapSettings.mapRotationEnabled);
            mapSettings.mapZoomingEnabled = json.optBoolean(Constants.MAP_ZOOMING_ENABLED, mapSettings.mapZoomingEnabled);
            mapSettings.mapPanningEnabled = json.optBoolean(Constants.MAP_PANNING_ENABLED, mapSettings.mapPanningEnabled);
            mapSettings.zoomWithAnchorEnabled = json.optBoolean(Constants.ZOOM_WITH_ANCHOR_ENABLED, mapSettings.zoomWithAnchorEnabled);
            mapSettings.inertiaRotatingEnabled = json.optBoolean(Constants.INERTIA_ROTATING_ENABLED, mapSettings.inertiaRotatingEnabled);
            mapSettings.inertiaZoomingEnabled = json.optBoolean(Constants.INERTIA_ZOOMING_ENABLED, mapSettings.inertiaZoomingEnabled);
            mapSettings.inertiaPanningEnabled = json.optBoolean(Constants.INERTIA_PANNING_ENABLED, mapSettings.inertiaPanningEnabled);
        } catch (IOException | JSONException e) {
            SKLogging.writeLog(TAG, "Settings file not applied: " + e, (byte) 1);
        }
    }

    /**
     * There is no GL thread: the event runs on the view's thread.
     */
    public void queueEvent(Runnable event) {
        post(event);
    }

    /**
     * The listener gets, on the view's thread, a bitmap of what the view draws; the flag changes nothing here.
     */
    public void requestScreenshot(boolean fullScreen) {
        post(new Runnable() {
            @Override
            public void run() {
                if (holder.mapScreenshotListener == null) {
                    return;
                }
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
                draw(new Canvas(bitmap));
                holder.mapScreenshotListener.onScreenshotReady(bitmap);
            }
        });
    }

    /**
     * An annotation with the unique id of one already on the map replaces it.
     */
    public void addAnnotation(SKAnnotation annotation, SKAnimationSettings animationSettings) {
        annotations.put(annotation.getUniqueID(), annotation);
    }

    public void updateAnnotation(SKAnnotation annotation) {
        annotations.put(annotation.getUniqueID(), annotation);
    }

    public void deleteAnnotation(int uniqueId) {
        annotations.remove(uniqueId);
    }

    /**
     * The stand-in places no custom POIs, so this clears the annotations.
     */
    public void deleteAllAnnotationsAndCustomPOIs() {
        annotations.clear();
    }

    public double[] gpsToMercator(SKCoordinate coordinate) {
        double latitude = Math.max(-85.05112878, Math.min(85.05112878, coordinate.getLatitude()));
        return new double[]{MERCATOR_RADIUS * Math.toRadians(coordinate.getLongitude()),
                MERCATOR_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2))};
    }

    public SKCoordinate mercatorToGps(double x, double y) {
        return new SKCoordinate(Math.toDegrees(2 * Math.atan(Math.exp(y / MERCATOR_RADIUS)) - Math.PI / 2),
                Math.toDegrees(x / MERCATOR_RADIUS));
    }

    private double metersPerPixel() {
        return 2 * Math.PI * MERCATOR_RADIUS / (256 * Math.pow(2, zoomLevel));
    }

    /**
     * View pixel of a position under the current camera.
     */
    private float[] toScreen(SKCoordinate coordinate) {
        double[] point = gpsToMercator(coordinate);
        double[] middle = gpsToMercator(center);
        double dx = (point[0] - middle[0]) / metersPerPixel();
        double dy = (middle[1] - point[1]) / metersPerPixel();
        double angle = Math.toRadians(-mapRotation);
        return new float[]{(float) (getWidth() / 2.0 + dx * Math.cos(angle) - dy * Math.sin(angle)),
                (float) (getHeight() / 2.0 + dx * Math.sin(angle) + dy * Math.cos(angle))};
    }

    /**
     * Position under a view pixel under the current camera.
     */
    private SKCoordinate fromScreen(float x, float y) {
        double sx = x - getWidth() / 2.0;
        double sy = y - getHeight() / 2.0;
        double angle = Math.toRadians(-mapRotation);
        double dx = sx * Math.cos(angle) + sy * Math.sin(angle);
        double dy = -sx * Math.sin(angle) + sy * Math.cos(angle);
        double[] middle = gpsToMercator(center);
        return mercatorToGps(middle[0] + dx * metersPerPixel(), middle[1] - dy * metersPerPixel());
    }

    /**
     * The topmost (last added) annotation whose view, placed by its offset, covers the pixel; null if none.
     */
    private SKAnnotation annotationAt(float x, float y) {
        List<SKAnnotation> list = new ArrayList<>(annotations.values());
        for (int i = list.size() - 1; i >= 0; i--) {
            SKAnnotation annotation = list.get(i);
            if (annotation.location == null || annotation.annotationView == null || annotation.annotationView.getView() == null) {
                continue;
            }
            View view = annotation.annotationView.getView();
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            float[] point = toScreen(annotation.location);
            float left = point[0] - (annotation.offset == null ? 0 : annotation.offset.getX());
            float top = point[1] - (annotation.offset == null ? 0 : annotation.offset.getY());
            if (x >= left && x <= left + view.getMeasuredWidth() && y >= top && y <= top + view.getMeasuredHeight()) {
                return annotation;
            }
        }
        return null;
    }
}
