// Stand-in for Google Maps Android API v2 (play-services-maps), which cannot run under Robolectric: the map
// of a MapView. It draws nothing; it keeps what it is given (markers, shapes, tile overlays, camera, settings,
// listeners), answers from it (projection, camera), asks tile providers for the tiles of the visible area, and
// calls the listeners as the camera moves and as the view is touched (see MapView).
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;

    /** Tile requests run off the main thread, as tile providers expect. */
    private static final ExecutorService TILE_FETCHER = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "map-tiles");
        t.setDaemon(true);
        return t;
    });

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final int[] padding = new int[4];
    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final List<Polygon> polygons = new CopyOnWriteArrayList<>();
    private final List<Circle> circles = new CopyOnWriteArrayList<>();
    private final List<GroundOverlay> groundOverlays = new CopyOnWriteArrayList<>();
    private final List<TileOverlay> tileOverlays = new CopyOnWriteArrayList<>();
    private int nextId;

    private CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), MIN_ZOOM, 0.0f, 0.0f);
    private float minZoomPreference = MIN_ZOOM;
    private float maxZoomPreference = MAX_ZOOM;
    private LatLngBounds cameraTargetBounds;
    /** Reason of the camera move not yet reported to the listeners (0: none pending). */
    private int pendingMoveReason;
    private CancelableCallback pendingCallback;

    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean indoorEnabled = true;
    private boolean buildingsEnabled = true;
    private boolean myLocationEnabled;
    private Location myLocation;
    private MapStyleOptions mapStyle;

    private Marker infoWindowMarker;
    private View infoWindow;

    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener onCameraChangeListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraMoveCanceledListener onCameraMoveCanceledListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
    private OnPolygonClickListener onPolygonClickListener;
    private OnPolylineClickListener onPolylineClickListener;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
            if (onMyLocationChangeListener != null) {
                onMyLocationChangeListener.onMyLocationChange(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    GoogleMap(MapView view) {
        this.view = view;
    }

    // ---- camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public void setMinZoomPreference(float minZoomPreference) {
        this.minZoomPreference = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, minZoomPreference));
        maxZoomPreference = Math.max(maxZoomPreference, this.minZoomPreference);
        keepCameraInLimits();
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        this.maxZoomPreference = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, maxZoomPreference));
        minZoomPreference = Math.min(minZoomPreference, this.maxZoomPreference);
        keepCameraInLimits();
    }

    public void resetMinMaxZoomPreference() {
        minZoomPreference = MIN_ZOOM;
        maxZoomPreference = MAX_ZOOM;
    }

    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        cameraTargetBounds = bounds;
        keepCameraInLimits();
    }

    private void keepCameraInLimits() {
        CameraPosition limited = constrain(camera);
        if (!limited.equals(camera)) {
            moveCamera(CameraUpdateFactory.newCameraPosition(limited));
        }
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, null);
    }

    public void animateCamera(CameraUpdate update) {
        changeCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        changeCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, callback);
    }

    /** The camera is at its end at once; the callback's onFinish and the listeners run when the main looper next turns. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        if (durationMs <= 0) {
            throw new IllegalArgumentException("durationMs must be positive");
        }
        changeCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION, callback);
    }

    public void stopAnimation() {
        CancelableCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onCancel();
        }
    }

    void changeCamera(CameraUpdate update, int reason, CancelableCallback callback) {
        CameraPosition next = constrain(update.move.apply(this));
        CancelableCallback interrupted = pendingCallback;
        pendingCallback = callback;
        camera = next;
        if (interrupted != null) {
            interrupted.onCancel();
            if (onCameraMoveCanceledListener != null) {
                onCameraMoveCanceledListener.onCameraMoveCanceled();
            }
        }
        if (pendingMoveReason == 0) {
            pendingMoveReason = reason;
            handler.post(cameraSettled);
        }
    }

    private final Runnable cameraSettled = new Runnable() {
        @Override
        public void run() {
            int reason = pendingMoveReason;
            pendingMoveReason = 0;
            if (onCameraMoveStartedListener != null) {
                onCameraMoveStartedListener.onCameraMoveStarted(reason);
            }
            if (onCameraMoveListener != null) {
                onCameraMoveListener.onCameraMove();
            }
            CancelableCallback callback = pendingCallback;
            pendingCallback = null;
            if (callback != null) {
                callback.onFinish();
            }
            if (onCameraChangeListener != null) {
                onCameraChangeListener.onCameraChange(camera);
            }
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
            fetchTiles(null);
        }
    };

    private CameraPosition constrain(CameraPosition c) {
        float zoom = Math.max(minZoomPreference, Math.min(maxZoomPreference, c.zoom));
        double lat = Math.max(-Projection.MAX_LATITUDE, Math.min(Projection.MAX_LATITUDE, c.target.latitude));
        double lng = c.target.longitude;
        if (cameraTargetBounds != null) {
            lat = Math.max(cameraTargetBounds.southwest.latitude, Math.min(cameraTargetBounds.northeast.latitude, lat));
            LatLng probe = new LatLng(cameraTargetBounds.southwest.latitude, lng);
            if (!cameraTargetBounds.contains(probe)) {
                double west = cameraTargetBounds.southwest.longitude;
                double east = cameraTargetBounds.northeast.longitude;
                double toWest = ((west - lng) % 360.0 + 360.0) % 360.0;
                double toEast = ((lng - east) % 360.0 + 360.0) % 360.0;
                lng = toWest < toEast ? west : east;
            }
        }
        if (zoom == c.zoom && lat == c.target.latitude && lng == c.target.longitude) {
            return c;
        }
        return new CameraPosition(new LatLng(lat, lng), zoom, c.tilt, c.bearing);
    }

    public Projection getProjection() {
        return new Projection(camera, density(), viewWidth(), viewHeight(), padding);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    int viewWidth() {
        return view.getWidth();
    }

    int viewHeight() {
        return view.getHeight();
    }

    int[] padding() {
        return padding.clone();
    }

    float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    // ---- markers, shapes and overlays

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + nextId++, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, "pl" + nextId++, options);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, "pg" + nextId++, options);
        polygons.add(polygon);
        return polygon;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, "ci" + nextId++, options);
        circles.add(circle);
        return circle;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(this, "go" + nextId++, options);
        groundOverlays.add(overlay);
        return overlay;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(this, "to" + nextId++, options);
        tileOverlays.add(overlay);
        fetchTiles(overlay);
        return overlay;
    }

    /** Removes every marker, shape and overlay. */
    public void clear() {
        infoWindowMarker = null;
        infoWindow = null;
        markers.clear();
        polylines.clear();
        polygons.clear();
        circles.clear();
        groundOverlays.clear();
        for (TileOverlay overlay : tileOverlays) {
            overlay.remove();
        }
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    public List<GroundOverlay> getGroundOverlays() {
        return new ArrayList<>(groundOverlays);
    }

    public List<TileOverlay> getTileOverlays() {
        return new ArrayList<>(tileOverlays);
    }

    /** Called by a marker, shape or overlay when it is removed. */
    public void onRemoved(Object item) {
        if (item == infoWindowMarker) {
            infoWindowMarker = null;
            infoWindow = null;
        }
        markers.remove(item);
        polylines.remove(item);
        polygons.remove(item);
        circles.remove(item);
        groundOverlays.remove(item);
        tileOverlays.remove(item);
    }

    /** Called by a tile overlay that needs its tiles (again): asks its provider for those of the visible area. */
    public void onTilesNeeded(TileOverlay overlay) {
        if (tileOverlays.contains(overlay)) {
            fetchTiles(overlay);
        }
    }

    /** Asks the providers of the given overlay (or of all overlays) for the tiles of the visible area. */
    void fetchTiles(TileOverlay only) {
        int width = viewWidth();
        int height = viewHeight();
        if (width == 0 || height == 0) {
            return;
        }
        Projection p = getProjection();
        double minX = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        for (double[] c : new double[][] {p.toWorld(0, 0), p.toWorld(width, 0), p.toWorld(0, height), p.toWorld(width, height)}) {
            minX = Math.min(minX, c[0]);
            maxX = Math.max(maxX, c[0]);
            minY = Math.min(minY, c[1]);
            maxY = Math.max(maxY, c[1]);
        }
        final int zoom = Math.max(0, Math.round(camera.zoom));
        final int n = 1 << zoom;
        int x0 = (int) Math.floor(minX * n);
        int x1 = (int) Math.floor(maxX * n);
        if (x1 - x0 >= n) {
            x0 = 0;
            x1 = n - 1;
        }
        int y0 = Math.max(0, (int) Math.floor(minY * n));
        int y1 = Math.min(n - 1, (int) Math.floor(maxY * n));
        for (final TileOverlay overlay : tileOverlays) {
            if ((only != null && overlay != only) || !overlay.isVisible()) {
                continue;
            }
            for (int y = y0; y <= y1; y++) {
                for (int x = x0; x <= x1; x++) {
                    final int tileX = ((x % n) + n) % n;
                    final int tileY = y;
                    TILE_FETCHER.execute(() -> overlay.fetchTile(tileX, tileY, zoom));
                }
            }
        }
    }

    // ---- info windows

    /** Called by a marker to show or hide its info window; one info window is shown at a time. */
    public void onInfoWindow(Marker marker, boolean show) {
        if (!show) {
            if (marker == infoWindowMarker) {
                infoWindowMarker = null;
                infoWindow = null;
            }
            return;
        }
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null) {
            if (marker.getTitle() == null) {
                // The default info window shows the title and snippet; without a title there is none.
                return;
            }
            TextView text = new TextView(view.getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        window.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        infoWindowMarker = marker;
        infoWindow = window;
    }

    public boolean isInfoWindowShown(Marker marker) {
        return marker == infoWindowMarker;
    }

    /** The view of the info window shown now (made by the InfoWindowAdapter or the default one), or null. */
    public View getInfoWindowView() {
        return infoWindow;
    }

    // ---- touches, from MapView (screen pixels of the view)

    /** Screen box of a marker's icon: left, top, right, bottom. */
    private float[] iconBox(Marker marker, Projection p) {
        double[] s = p.toScreen(Projection.worldX(marker.getPosition().longitude), Projection.worldY(marker.getPosition().latitude));
        int[] size = marker.getIcon().getSize(view.getContext());
        float left = (float) (s[0] - marker.getAnchorU() * size[0]);
        float top = (float) (s[1] - marker.getAnchorV() * size[1]);
        return new float[] {left, top, left + size[0], top + size[1]};
    }

    /** The topmost visible marker whose icon is under the pixel, or null. */
    Marker markerAt(float x, float y) {
        List<Marker> ordered = new ArrayList<>(markers);
        Collections.reverse(ordered);
        ordered.sort(Comparator.comparingDouble(m -> -m.getZIndex()));
        Projection p = getProjection();
        for (Marker marker : ordered) {
            if (!marker.isVisible()) {
                continue;
            }
            float[] box = iconBox(marker, p);
            if (x >= box[0] && x <= box[2] && y >= box[1] && y <= box[3]) {
                return marker;
            }
        }
        return null;
    }

    private boolean infoWindowAt(float x, float y) {
        if (infoWindowMarker == null || infoWindow == null) {
            return false;
        }
        float[] box = iconBox(infoWindowMarker, getProjection());
        float anchorX = box[0] + infoWindowMarker.getInfoWindowAnchorU() * (box[2] - box[0]);
        float anchorY = box[1] + infoWindowMarker.getInfoWindowAnchorV() * (box[3] - box[1]);
        float w = infoWindow.getMeasuredWidth();
        float h = infoWindow.getMeasuredHeight();
        return x >= anchorX - w / 2 && x <= anchorX + w / 2 && y >= anchorY - h && y <= anchorY;
    }

    /** A tap: on the info window shown, on a marker (the default is to centre it and show its info window), or on the map. */
    void onTap(float x, float y) {
        if (infoWindowAt(x, y)) {
            if (onInfoWindowClickListener != null) {
                onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
            }
            return;
        }
        Marker marker = markerAt(x, y);
        if (marker != null) {
            if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                marker.showInfoWindow();
            }
            return;
        }
        if (infoWindowMarker != null) {
            infoWindowMarker.hideInfoWindow();
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(getProjection().fromScreenLocation(new android.graphics.Point(Math.round(x), Math.round(y))));
        }
    }

    /** A long press: starts dragging a draggable marker under it (returned), else a long click on the map. */
    Marker onLongPress(float x, float y) {
        Marker marker = markerAt(x, y);
        if (marker != null && marker.isDraggable()) {
            if (onMarkerDragListener != null) {
                onMarkerDragListener.onMarkerDragStart(marker);
            }
            return marker;
        }
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(new android.graphics.Point(Math.round(x), Math.round(y))));
        }
        return null;
    }

    void onMarkerDrag(Marker marker, float x, float y, boolean end) {
        marker.setPosition(getProjection().fromScreenLocation(new android.graphics.Point(Math.round(x), Math.round(y))));
        if (onMarkerDragListener != null) {
            if (end) {
                onMarkerDragListener.onMarkerDragEnd(marker);
            } else {
                onMarkerDragListener.onMarkerDrag(marker);
            }
        }
    }

    void onScroll(float dx, float dy) {
        if (uiSettings.isScrollGesturesEnabled()) {
            changeCamera(CameraUpdateFactory.scrollBy(dx, dy), OnCameraMoveStartedListener.REASON_GESTURE, null);
        }
    }

    // ---- settings

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isIndoorEnabled() {
        return indoorEnabled;
    }

    public boolean setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
        return true;
    }

    public boolean isBuildingsEnabled() {
        return buildingsEnabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Keeps the style if its JSON is an array of style rules; answers false otherwise. */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (JSONException | NullPointerException e) {
                return false;
            }
        }
        mapStyle = style;
        return true;
    }

    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    public void setContentDescription(String description) {
        view.setContentDescription(description);
    }

    /** Draws the map view (a plain background and whatever views it holds) into a bitmap, handed over on the main thread. */
    public void snapshot(final SnapshotReadyCallback callback) {
        snapshot(callback, null);
    }

    public void snapshot(final SnapshotReadyCallback callback, final Bitmap bitmap) {
        handler.post(() -> {
            int width = Math.max(1, viewWidth());
            int height = Math.max(1, viewHeight());
            Bitmap target = bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height
                    ? bitmap : Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(target));
            callback.onSnapshotReady(target);
        });
    }

    // ---- my location: from the platform LocationManager's enabled providers

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        Context context = view.getContext();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (enabled && !myLocationEnabled) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
            }
            myLocationEnabled = true;
            if (manager != null) {
                for (String provider : manager.getProviders(true)) {
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null && (myLocation == null || last.getTime() > myLocation.getTime())) {
                        myLocation = last;
                    }
                    manager.requestLocationUpdates(provider, 1000L, 0.0f, locationListener, Looper.getMainLooper());
                }
            }
        } else if (!enabled && myLocationEnabled) {
            myLocationEnabled = false;
            if (manager != null) {
                manager.removeUpdates(locationListener);
            }
        }
    }

    public Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    // ---- listeners

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        onCameraMoveCanceledListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    /** Kept; the stand-in draws no my-location button to click. */
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    /** Kept; taps are hit-tested against markers only, not against polygons. */
    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        onPolygonClickListener = listener;
    }

    /** Kept; taps are hit-tested against markers only, not against polylines. */
    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        onPolylineClickListener = listener;
    }

    // ---- listener types

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
