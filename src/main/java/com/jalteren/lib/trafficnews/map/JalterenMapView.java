/*
 * Wraps a Google MapView and keeps its own copy of the camera state (target, zoom, bearing, tilt),
 * sending a camera command only when a requested position differs from that copy. initIfNeeded
 * must run first: it initialises Maps, and setUpMap takes the GoogleMap, wires the camera and
 * marker listeners, centres the map and calls the ready callback; until then traffic and
 * location-dot calls log and return. Location fixes, received while the view is attached, and
 * compass readings move the camera when follow-me or rotation is on. A lock flag is set on
 * touch-down and while an animateCamera call runs, and while it is set no moveCameraTo command
 * reaches the map; touch-up, animation finish or cancel, and follow or rotation changes release
 * it.
 */
package com.jalteren.lib.trafficnews.map;

import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalteren.lib.Constants;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.core.IBaseInterface;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.map.MapChangeListener;
import com.jalteren.lib.util.GeoUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Map view built on top of Google Map with traffic tiles, current location dot
 * and compass based rotation.
 */
public class JalterenMapView extends MapView implements
        GoogleMap.OnCameraChangeListener,
        LocationListener,
        GoogleMap.OnMarkerClickListener,
        ICompassReadingsListener {
    /**
     * Degrees a compass reading must differ from the stored bearing before the camera turns: with
     * a stored 90, a reading of 93 is ignored and 95 is applied.
     */
    private final float BEARING_CHANGE_THRESHOLD = 4.0f;
    /**
     * Location speed (getSpeed, in metres per second) that must be exceeded before the GPS heading
     * replaces the compass bearing.
     */
    private final float MIN_SPEED_THRESHOLD = 2.0f;
    /**
     * Tilt used only while follow-me and rotation are both on.
     */
    private final float COMPASS_MODE_TILT = 50.0f;
    private boolean rotationEnabled = false;
    private float startX = 0.0f;
    private float startY = 0.0f;
    private boolean isPinchZoom = false;
    /**
     * Camera bearing at touch-down, compared at touch-up to tell a two-finger rotation from a
     * plain zoom.
     */
    private float touchRotation = 0.0f;
    /**
     * Degrees of bearing change during a multi-touch gesture above which it is reported as a pan.
     */
    private final float ROTATE_TO_PAN_THRESHOLD = 3.0f;
    protected GoogleMap map;
    protected NewTrafficTiles trafficTilesOverlay;
    protected CurrentLocationDot currentLocationPin;
    protected CopyOnWriteArrayList<MapChangeListener> mapChangeListeners = new CopyOnWriteArrayList<MapChangeListener>();
    protected Rect mapPadding = new Rect(0, 0, 0, 0);
    /**
     * zoom, target, bearing and tilt are the state moveCameraTo compares against; they are stored
     * even when no camera command is sent.
     */
    private float zoom = 11.0f;
    /**
     * Zoom seen at the previous camera change, used to detect integer level crossings and returned
     * by getZoomLevel.
     */
    private float lastZoom = zoom;
    private LatLng target = Constants.DEFAULT_LOCATION;
    private float bearing = 0.0f;
    private float tilt = 0.0f;
    protected IOnGoogleMapReadyListener mapReadyCallback;
    private boolean autoUpdatesEnabled = false;
    /**
     * Lock flag for camera commands, accessed only through the synchronized lock, unlock and check
     * methods.
     */
    private boolean disableCameraUpdates = false;
    protected boolean followMe = false;
    private ICompass compass;
    private ViewConfiguration viewConfig;

    public JalterenMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Below API 9 the FroyoCompass implementation is used; otherwise FusedCompass.
        if (Build.VERSION.SDK_INT < 9) {
            compass = new FroyoCompass(getContext());
        } else {
            compass = new FusedCompass(getContext());
        }
        viewConfig = ViewConfiguration.get(getContext());

    }

    /**
     * Sets a callback which will be invoked when Google Map is ready to use
     *
     * @param callback
     */
    public void setOnGoogleMapReadyListener(IOnGoogleMapReadyListener callback) {
        mapReadyCallback = callback;
        // If the map already exists the callback runs at once; passing null only clears the stored
        // callback.
        if (map != null && mapReadyCallback != null) {
            mapReadyCallback.onGoogleMapReady(map);
        }
    }

    /**
     * Inits Google Map if needed
     *
     */
    public void initIfNeeded(IOnGoogleMapReadyListener onReadyCallback) {
        // Once the map is ready, a new onReadyCallback is stored and invoked at once; the one
        // already stored is not invoked again.
        if (isMapReady()) {
            if (onReadyCallback != mapReadyCallback) {
                setOnGoogleMapReadyListener(onReadyCallback);
            }
            return;
        }

        setOnGoogleMapReadyListener(onReadyCallback);
        // A failure here is logged and setup goes on; setUpMap then logs if getMap still returns
        // null.
        try {
            MapsInitializer.initialize(getContext());
        } catch (Exception e) {
            JalterenDebug.LogError(e);
        }

        setUpMap();
    }

    /**
     * First time initialization
     */
    protected void setUpMap() {

        map = getMap();

        if (map == null) {
            JalterenDebug.LogE("Map has not been initialized!. Something wrong with Play Services!");
        } else {
            map.setIndoorEnabled(false);
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.setOnCameraChangeListener(JalterenMapView.this);
            map.setMyLocationEnabled(false);
            map.setOnMarkerClickListener(JalterenMapView.this);
            Location currentPos = IBaseInterface.BaseServices.getLocationService().getCurrentLocation();
            LatLng lastPos = map.getCameraPosition().target;
            // Start position order: current fix, else the stored known location, else the default
            // location.
            LatLng newPos = Constants.DEFAULT_LOCATION;
            if (currentPos != null) {
                newPos = new LatLng(currentPos.getLatitude(), currentPos.getLongitude());
            } else if (UserPreferences.hasKnownLocation()) {
                newPos = new LatLng(UserPreferences.getKnownLocation()[0], UserPreferences.getKnownLocation()[1]);
            }
            // The fields are seeded from the real camera so the equality check in moveCameraTo
            // compares against where the map actually is.
            target = lastPos;
            zoom = map.getCameraPosition().zoom;
            moveCameraTo(newPos, 11, map.getCameraPosition().bearing, tilt, false);

            UiSettings uiSettings = map.getUiSettings();
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setZoomControlsEnabled(true);

            // The callback runs only when getMap returned a map.
            if (mapReadyCallback != null) {
                mapReadyCallback.onGoogleMapReady(map);
            }

        }

    }

    /**
     * Invoked by GoogleMap when camera position has changed
     */
    @Override
    public void onCameraChange(CameraPosition position) {

        zoom = position.zoom;
        target = position.target;
        // Casting truncates, so a move from 11.8 to 12.2 calls onZoom(12), while 11.2 to 11.9
        // notifies nobody; bearing and tilt are not synced from gestures here.
        if ((int) (lastZoom) != (int) zoom) {
            for (int i = 0; i < mapChangeListeners.size(); i++) {
                mapChangeListeners.get(i).onZoom((int) zoom);
            }
        }
        lastZoom = zoom;
    }

    /**
     * Enable/Disable traffic overlay
     *
     * @param enable
     */
    public void enableTraffic(boolean enable) {
        if (!isMapReady()) {
            JalterenDebug.LogE("Map not initialized!");
            return;
        }
        // The overlay is created lazily and only when enabling; disabling before it exists does
        // nothing.
        if (trafficTilesOverlay != null) {
            trafficTilesOverlay.setVisible(enable);
        } else {
            if (enable) {
                initTrafficOverlay();
            }
        }
    }

    /**
     * Enable/Disable current location dot
     *
     * @param enable
     */
    public void enableCurrentLocation(boolean enable) {
        if (!isMapReady()) {
            JalterenDebug.LogE("Map not initialized!");
            return;
        }

        // The location dot is created on the first enable only; later calls just toggle it.
        if (currentLocationPin != null) {
            currentLocationPin.enableCurrentLocation(enable);
        } else {
            if (enable) {
                currentLocationPin = new CurrentLocationDot(getContext(), map);
                currentLocationPin.enableCurrentLocation(true);
            }
        }

    }

    public boolean isMapReady() {
        return map != null;
    }

    /**
     * Adds Traffic Tiles to the map
     */
    private void initTrafficOverlay() {
        if (!isMapReady()) {
            JalterenDebug.LogE("Map not initialized!");
            return;
        }

        // Creation waits for the next pre-draw so the view has its laid-out width and height to
        // pass to the tiles.
        this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // The listener removes itself so the overlay is built once per registration.
                getViewTreeObserver().removeOnPreDrawListener(this);

                trafficTilesOverlay = new NewTrafficTiles(map,
                        JalterenMapView.this.getWidth(),
                        JalterenMapView.this.getHeight());
                // Gives the tiles the lowest possible z-order value.
                trafficTilesOverlay.setZOrder(Integer.MIN_VALUE);

                // Auto updates may have been switched on before the overlay existed, so the stored
                // flag is applied here.
                if (autoUpdatesEnabled) {
                    trafficTilesOverlay.startAutoUpdates();
                }

                // Returning true lets the pending draw go ahead.
                return true;
            }
        });

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Location fixes arrive only while the view is in a window; detaching unregisters them and
        // turns rotation off, which also stops the compass.
        IBaseInterface.BaseServices.getLocationService().addLocationListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        IBaseInterface.BaseServices.getLocationService().removeLocationListener(this);
        enableRotation(false);
    }

    public GoogleMap getGoogleMap() {
        return map;
    }

    public void followMe(boolean follow) {
        followMe = follow;
        UserPreferences.setFollowMeOnMap(follow);
        // Padding is reapplied, which also resets zoom-control visibility from the rotation state.
        setMapPadding(mapPadding); // Update map padding
        LatLng tmpMapCenter = target;
        float tmpZoomLevel = zoom;
        float tmpTilt = follow && rotationEnabled ? COMPASS_MODE_TILT : 0;

        if (follow) {
            // Without a known location the current centre is kept and only tilt changes.
            if (Globals.hasLocation) {
                tmpMapCenter = GeoUtils.geoPointToLatLng(Globals.getCurrentLocation());
            }
        }
        // The lock is cleared first so a lock left by an earlier gesture does not stop this move.
        unlockAnimationUpdates();
        moveCameraTo(tmpMapCenter, tmpZoomLevel, bearing, tmpTilt, true);

    }

    public void moveCameraTo(LatLng point, boolean animate) {
        moveCameraTo(point, zoom, bearing, tilt, animate);
    }

    public void moveCameraTo(float zoomLevel, boolean animate) {
        moveCameraTo(target, zoomLevel, bearing, tilt, animate);
    }

    /**
     * Animates/Moves board camera to a new position, only if it differs from the current one
     *
     * @param point
     * @param zoomLevel
     * @param animate
     */
    public void moveCameraTo(LatLng point, float zoomLevel, float bearing, float tilt, boolean animate) {
        // No-op before the map is ready or for a null point.
        if (map == null || point == null) {
            return;
        }

        // Requests equal to the stored state return here; since the stored state is updated even
        // while locked, repeating a request made during a lock also returns here.
        if (target.equals(point)
                && this.bearing == bearing
                && zoom == zoomLevel
                && this.tilt == tilt) {
            return;
        }

        this.target = point;
        this.bearing = bearing;
        this.zoom = zoomLevel;
        this.tilt = tilt;
        if (!isAnimationLocked()) {
            CameraPosition camPos = new CameraPosition(target, zoom, this.tilt, this.bearing);
            if (animate) {
                // An animated move stops any running animation and holds the lock until
                // animationCallback reports finish or cancel; non-animated moves never lock.
                map.stopAnimation();
                lockAnimationUpdates();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(camPos), animationCallback);
            } else {
                map.moveCamera(CameraUpdateFactory.newCameraPosition(camPos));
            }
        }
    }

    /**
     * Set Google Map padding
     *
     * @param padding padding in pixels
     */
    public void setMapPadding(Rect padding) {
        if (padding == null) {
            return;
        }

        mapPadding = padding;
        if (map != null) {
            // Zoom controls are shown only while rotation is off.
            map.getUiSettings().setZoomControlsEnabled(!rotationEnabled);
            map.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }

    }

    public Rect getMapPadding() {
        return mapPadding;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (followMe) {
            float tmpBearing = bearing;
            // The GPS heading is used only with rotation on, a nonzero bearing and speed above 2
            // m/s; at 1.5 m/s the stored bearing is kept.
            if (rotationEnabled && location.hasBearing()) {
                if (location.getBearing() != 0 && location.getSpeed() > MIN_SPEED_THRESHOLD) {
                    // Only enableRotation calls startCompass again.
                    compass.stopCompass();
                    tmpBearing = location.getBearing();
                }
            }
            // Follows the fix with the stored zoom and tilt, animated, so a touch gesture holding
            // the lock blocks it.
            moveCameraTo(new LatLng(location.getLatitude(), location.getLongitude()), zoom, tmpBearing, tilt, true);
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always returns false, so the map still gets every touch; this only observes gestures.
        if (map == null) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                // Camera commands are locked for the whole gesture so follow-me and compass
                // updates do not fight the user's drag.
                lockAnimationUpdates();
                isPinchZoom = false;
                touchRotation = map.getCameraPosition().bearing;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // A pan is reported when the finger moved past the touch slop and the gesture was
                // single-touch, or multi-touch with a bearing change over 3 degrees; a pinch that
                // moves 50 px and turns 1 degree counts as a zoom only.
                if ((Math.abs(ev.getX() - startX) > viewConfig.getScaledTouchSlop() ||
                        Math.abs(ev.getY() - startY) > viewConfig.getScaledTouchSlop()) &&
                        (!isPinchZoom ||
                                Math.abs(touchRotation - map.getCameraPosition().bearing) > ROTATE_TO_PAN_THRESHOLD)) {

                    reportPan();
                }
                unlockAnimationUpdates();
                break;
            case 5: // Pinch zoom gesture - ACTION_POINTER_DOWN
            // getAction() keeps the pointer index in its high byte, so a second finger going down
            // arrives as 261 rather than 5.
            case 261: // Second pointer down
                isPinchZoom = true;
                break;
        }

        return false;
    }


    /**
     * Adds a MapChangeListener
     *
     * @param callback
     */
    public void addMapChangeListener(MapChangeListener callback) {
        // Duplicates are ignored, so each listener is notified once per event.
        if (!mapChangeListeners.contains(callback)) {
            mapChangeListeners.add(callback);
        }
    }

    /**
     * Removes a MapChangeListener
     *
     * @param callback
     */
    public void removeMapChangeListeners(MapChangeListener callback) {
        mapChangeListeners.remove(callback);
    }

    /**
     * Removes all MapChangeListeners
     */
    public void removeAllMapChangeListeners() {
        mapChangeListeners.clear();
    }

    /**
     * Notifies about map pan event.
     */
    public void reportPan() {

        for (MapChangeListener callback : mapChangeListeners) {
            callback.onMapPan();
        }

    }

    /**
     * Refreshes traffic data
     */
    public void refreshTraffic() {
        if (isMapReady() && trafficTilesOverlay != null) {
            trafficTilesOverlay.refreshContent();
        }
    }

    /**
     * Release all resources and clean
     */
    public void release() {
        if (map != null) {
            // Clears map objects and all listeners; the map reference itself is kept.
            map.clear();
        }
        removeAllMapChangeListeners();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click, suppressing the map's default marker handling for the
        // location dot only.
        return currentLocationPin != null && marker.equals(currentLocationPin.getMarker());
    }

    /**
     * Sets the forecast time of the traffic tiles
     *
     * @param time
     */
    public void setForecastTime(long time) {
        if (isMapReady() && trafficTilesOverlay != null) {
            trafficTilesOverlay.setForecastTime(time);
        }
    }

    /**
     * Starts turbo mode of the current location dot
     */
    public void setWrongTrafficColor() {
        if (isMapReady() && currentLocationPin != null) {
            currentLocationPin.startTurbo();
        }
    }

    public void enableRotation(boolean enable) {
        // Repeating the current state returns early, so the compass is not registered or started
        // twice.
        if (enable == rotationEnabled) {
            return;
        }
        float tmpTilt = tilt;
        LatLng tmpMapCenter = target;
        float tmpZoom = zoom;
        float tmpBearing = bearing;
        rotationEnabled = enable;

        if (enable) {
            compass.registerCompassReadingListener(this);
            compass.startCompass();
            if (followMe) {
                tmpTilt = COMPASS_MODE_TILT;
            }
        } else {
            // Turning rotation off unregisters and stops the compass and returns the camera to
            // north-up with no tilt.
            compass.registerCompassReadingListener(null);
            compass.stopCompass();
            tmpTilt = 0.f;
            tmpBearing = 0.0f;
        }

        // Reapplies padding so zoom controls are hidden while rotating and shown again after.
        setMapPadding(mapPadding);

        unlockAnimationUpdates();
        moveCameraTo(tmpMapCenter, tmpZoom, tmpBearing, tmpTilt, true);
    }

    @Override
    public void onBearingUpdated(float bearing) {
        // The bearing is stored even when the camera is locked, so the next camera command uses
        // the latest heading.
        if (Math.abs(bearing - this.bearing) < BEARING_CHANGE_THRESHOLD) {
            return;
        }

        this.bearing = bearing;

        //animation is locked, so data will be quickly overwritten
        if (isAnimationLocked()) {
            return;
        }

        CameraPosition cameraPosition = CameraPosition.builder().bearing(bearing).zoom(zoom).target(target).tilt(this.tilt).build();
        map.stopAnimation();
        // A fixed 400 ms animation with no callback, so compass turns never take the lock.
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 400, null);
    }

    public LatLng getMapCenter() {
        return target;
    }

    public float getZoomLevel() {
        // Reports the zoom from the last camera change, not one requested by a pending
        // moveCameraTo.
        return lastZoom;
    }

    public interface IOnGoogleMapReadyListener {
        public void onGoogleMapReady(GoogleMap map);
    }

    protected synchronized void lockAnimationUpdates() {
        disableCameraUpdates = true;
    }

    protected synchronized void unlockAnimationUpdates() {
        disableCameraUpdates = false;
    }

    protected synchronized boolean isAnimationLocked() {
        return disableCameraUpdates;
    }

    /**
     * Both finish and cancel release the lock, so an interrupted animation does not leave camera
     * commands blocked.
     */
    private GoogleMap.CancelableCallback animationCallback = new GoogleMap.CancelableCallback() {

        @Override
        public void onFinish() {
            unlockAnimationUpdates();
        }

        @Override
        public void onCancel() {
            unlockAnimationUpdates();
        }
    };

    /**
     * Starts automatic updates of map overlays
     */
    public void startAutoUpdates() {
        // The flag is kept so an overlay created later by initTrafficOverlay starts updating too.
        autoUpdatesEnabled = true;
        if (trafficTilesOverlay != null) {
            trafficTilesOverlay.startAutoUpdates();
        }

    }

    /**
     * Stops automatic updates of map overlays
     */
    public void stopAutoUpdates() {
        autoUpdatesEnabled = false;
        if (trafficTilesOverlay != null) {
            trafficTilesOverlay.stopAutoUpdates();
        }
    }
}
