/*
 * A Google Maps support fragment that adds a traffic tile overlay, follows the device location and
 * heading, and moves the camera in response to them. onViewCreated builds the bearing helper,
 * compass, tile options and location source, restores saved state, then asks for the map.
 * onMapReady configures the map UI, the tile overlay, the periodic tile refresh, the first camera
 * position, markers and queued listeners. Location and bearing updates are collected in
 * mapInvalidate. flushMapInvalidate applies them only when no camera animation is running, the
 * finger is up and the tap timeout has passed. TouchableFrameLayout reports those touch states.
 * Settings survive recreation through the Bundle keys below.
 */
package com.jalteren.sdk.ui.map;

import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.TileManager;
import com.jalteren.sdk.ui.location.LocationSource;
import com.jalteren.sdk.ui.maps.R;
import com.jalteren.sdk.ui.util.Compass;
import com.jalteren.sdk.ui.util.DeviceBearingHelper;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.utils.ZoomLevel;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for implementing Google Maps fragment with JALTEREN traffic
 */
public class MapFragmentBase extends SupportMapFragment
        implements GoogleMap.OnMyLocationButtonClickListener
        , GoogleMap.OnCameraIdleListener
        , LocationSource.ILocationListener
        , GoogleMap.OnCameraMoveStartedListener
        , JalterenCore.OnJalterenReadyListener
        , Compass.IOnBearingChangedListener
        , DeviceBearingHelper.IOnBearingHelperListener
        , OnMapReadyCallback {

    /**
     * Bundle keys are prefixed with the simple class name. onSaveInstanceState writes them and
     * restoreState reads them back.
     */
    public static final String gesturesEnabledKey = MapFragmentBase.class.getSimpleName() + ":gesturesEnabled";
    public static final String firstLocationUpdateKey = MapFragmentBase.class.getSimpleName() + ":isFirstLocationUpdate";
    public static final String followMeModeKey = MapFragmentBase.class.getSimpleName() + ":followMeMode";
    public static final String zoomControlsEnabledKey = MapFragmentBase.class.getSimpleName() + ":zoomControlsEnabled";
    public static final String myLocationButtonEnabledKey = MapFragmentBase.class.getSimpleName() + ":myLocationButtonEnabled";
    public static final String locationTrackingEnabledKey = MapFragmentBase.class.getSimpleName() + ":locationTrackingEnabled";
    public static final String trafficOverlayVisibleKey = MapFragmentBase.class.getSimpleName() + ":trafficOverlayVisible";
    public static final String maxZoomLevelKey = MapFragmentBase.class.getSimpleName() + ":maxZoomLevel";
    public static final String mapPaddingKey = MapFragmentBase.class.getSimpleName() + ":mapPadding";

    public static final Logger logger = LoggerFactory.getLogger(MapFragmentBase.class);

    /**
     * The longer of the double-tap and long-press timeouts. flushMapInvalidate waits this long
     * after the last touch-up, so an automatic camera move does not interrupt a second tap or a
     * long press that is still being recognised.
     */
    public final static long tapTimeout =
            Math.max(ViewConfiguration.getDoubleTapTimeout(), ViewConfiguration.getLongPressTimeout());

    /**
     * Location updates are requested every 5000 ms at high accuracy. This happens in onResume and
     * when tracking is switched back on.
     */
    public final static long locationUpdateInterval = TimeUnit.SECONDS.toMillis(5);
    public final static LocationSource.LocationPriority locationPriority = LocationSource.LocationPriority.HIGH_ACCURACY;

    // Traffic
    public TileOverlay trafficOverlay;
    /**
     * Created in onMapReady, replaced in onJalterenReady and nulled in onDestroyView. It is paused
     * and resumed with overlay visibility and with the fragment lifecycle.
     */
    public RefreshNotifier refreshNotifier;
    /**
     * Listener for user interaction with the map
     */
    public IMapInteractionListener interactionListener;
    public GoogleMap map;

    // Map UI
    public boolean gesturesEnabled = true;
    public boolean myLocationButtonEnabled;
    public boolean zoomControlsEnabled;
    /**
     * Built in onMapReady and rebuilt only when the GoogleMap instance differs from the one it was
     * made for.
     */
    public CurrentLocationDot locationDot;
    public boolean locationTrackingEnabled = true;
    /**
     * mapReady becomes true just before the queued ready listeners run, and mapLoaded just after.
     * addOnMapReadyListener calls back at once only when mapLoaded is true.
     */
    public boolean mapReady;
    public boolean mapLoaded;
    /**
     * Saved by ordinal, so the order of the MapMode constants decides what restoreState reads
     * back.
     */
    public MapMode mapMode = MapMode.DISABLED;
    public Rect mapPadding;

    // Tiles
    public boolean firstLocationUpdate = true;
    /**
     * Set when a move to the current location was requested before any fix was known. The next
     * onLocationChanged then jumps to that fix at zoom 11. animateToCameraPosition also clears it
     * for targets away from 0,0.
     */
    public boolean pendingLocationAnimation;
    public Location lastLocation;
    /**
     * Holds the latest CameraUpdate passed to animateCamera. A callback from an older, superseded
     * animation fails the identity check and leaves animationEndTime alone.
     */
    public CameraUpdate pendingCameraAnimation;
    /**
     * Time, on the elapsedRealtime clock in ms, after which isCameraAnimating reports false. 0
     * means no animation.
     */
    public long animationEndTime;
    public final CopyOnWriteArrayList<OnMapReadyCallback> onMapReadyListeners = new CopyOnWriteArrayList<>();
    /**
     * Backed by a WeakHashMap, so registered listeners are not kept alive by this fragment.
     * Callers must hold their own reference.
     */
    public final Set<IFollowMeChangeListener> followMeListeners =
            Collections.newSetFromMap(new WeakHashMap<IFollowMeChangeListener, Boolean>());
    /**
     * Maps each position to a drawable resource id. Adding the same LatLng again replaces its
     * icon. markerHandles holds the live Marker objects that refreshMarkers rebuilds from this
     * map.
     */
    public final Map<LatLng, Integer> markers = new HashMap<>();
    public final List<Marker> markerHandles = new ArrayList<>();

    /**
     * Click listeners set before the map exists wait here and are installed in onMapReady. Only
     * the last one set is kept.
     */
    public GoogleMap.OnMapClickListener pendingMapClickListener;
    public GoogleMap.OnMapLongClickListener pendingMapLongClickListener;

    public boolean trafficOverlayVisible = true;

    public CopyOnWriteArrayList<OnMapCameraMoveListener> cameraMoveListeners = new CopyOnWriteArrayList<>();

    public LocationSource locationSource;

    public TileManager tileManager;
    public String roadType;
    public TileManager.TileOptions tileOptions;

    /**
     * Set by TouchableFrameLayout between ACTION_DOWN and ACTION_UP or ACTION_CANCEL. It blocks
     * flushMapInvalidate.
     */
    public boolean userTouching;
    public Compass compass;

    public final MapInvalidate mapInvalidate = new MapInvalidate();
    public float maxZoomLevel = 22.f;
    /**
     * Taken from SystemClock.uptimeMillis on each touch-up and compared against tapTimeout.
     */
    public long lastTouchUpTime;

    public DeviceBearingHelper deviceBearingHelper;

    /**
     * When the core is ready and a map is given, this adds a 256x256 URL tile overlay whose URLs
     * come from tileManager. Its visibility starts from trafficOverlayVisible.
     */
    public final void setupTileOverlay(GoogleMap map) {
        // If the core is not ready, registration happens and the overlay is built later in
        // onJalterenReady with whatever map is set then.
        if (!JalterenCore.isReady()) {
            JalterenCore.addOnJalterenReadyListener(this);
            return;
        }

        if (map == null) {
            return;
        }

        TileOverlayOptions o = new TileOverlayOptions();
        o.visible(trafficOverlayVisible);
        o.tileProvider(new UrlTileProvider(256, 256) {

            @Override
            public synchronized URL getTileUrl(int x, int y, int zoom) {

                if (!tileManager.showTrafficTiles(zoom)) {
                    // No traffic tiles for this zoom level
                    logger.warn("Tiles config not available for this zoom level: {}", zoom);
                    return null;
                }

                // This is the fragment's current tileOptions object, not a copy. A replacement
                // made by updateTrafficTilesForTime applies from the next tile request.
                TileManager.TileOptions options = getTileOptions();

                // Dynamically set some of the tile properties
                options.setFrcLevel(ZoomLevel.getFrcLevel(zoom));
                options.setPenWidth(ZoomLevel.getPenWidth(zoom));

                try {
                    String url = tileManager.getTileUrl(x, y, zoom, options);
                    return new URL(url);
                } catch (Exception e) {
                    logger.warn("Failed to get tile url. Reason: {}", e);
                    return null;
                }
            }
        });

        // Kept in trafficOverlay for visibility changes, and handed to RefreshHandler so its tile
        // cache can be cleared.
        trafficOverlay = map.addTileOverlay(o);
    }

    /**
     * Set map interaction listener to receive user interaction events
     *
     * @param listener {@link com.jalteren.sdk.ui.map.MapFragmentBase.IMapInteractionListener}
     */
    public void setMapInteractionListener(IMapInteractionListener listener) {
        this.interactionListener = listener;
    }

    /**
     * Add follow me listener that gets notified when the map mode changes
     *
     * @param listener {@link com.jalteren.sdk.ui.map.MapFragmentBase.IFollowMeChangeListener}
     */
    public void addFollowMeListener(IFollowMeChangeListener listener) {
        followMeListeners.add(listener);
    }

    /**
     * Remove follow me listener
     *
     * @param listener {@link com.jalteren.sdk.ui.map.MapFragmentBase.IFollowMeChangeListener}
     */
    public void removeFollowMeListener(IFollowMeChangeListener listener) {
        followMeListeners.remove(listener);
    }

    /**
     * Enable or disable gestures for the map
     *
     * @param enabled
     */
    public void setGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    /**
     * Toggle location tracking - visually and with system Location broadcasts
     *
     * @param enabled True to enable tracking, False to disable
     */
    public void enableCurrentLocationTracking(boolean enabled) {
        // Acts only on a real change. Without a location source only the flag changes, and
        // onResume registers later if tracking is on.
        if (enabled != locationTrackingEnabled) {
            locationTrackingEnabled = enabled;

            if (locationSource != null) {
                if (enabled) {
                    locationSource.addLocationListener(this, locationPriority, locationUpdateInterval);
                } else {
                    locationSource.removeLocationListener(this);
                }
            }
        }
    }

    public void zoomIn() {
        Float currentZoom = getCurrentZoomLevel();
        if (currentZoom == null) {
            return;
        }

        // Zoom is capped at maxZoomLevel, e.g. 21.5 + 1 with max 22 gives 22. Target, tilt and
        // bearing stay as they are because they are passed as null.
        float newZoom = Math.min(currentZoom + 1.f, maxZoomLevel);
        animateToLocation((LatLng) null, newZoom, null, null);
    }

    public void zoomOut() {
        Float currentZoom = getCurrentZoomLevel();
        if (currentZoom == null) {
            return;
        }

        float newZoom = currentZoom - 1.f;
        animateToLocation((LatLng) null, newZoom, null, null);
    }

    /**
     * Set max zoom level for this fragment.
     *
     * @param maxZoomLevel Max allowed level, capped at 22
     */
    public void setMaxZoomLevel(float maxZoomLevel) {
        // Values above 22 are cut to 22, e.g. 25 becomes 22 and 18 stays 18.
        this.maxZoomLevel = Math.min(maxZoomLevel, 22.f);
    }

    public final float getMaxZoomLevel() {
        return maxZoomLevel;
    }

    public boolean isMapReady() {
        return mapReady;
    }

    /**
     * This and the following camera getters return null until onMapReady has set the map.
     */
    public Float getCameraBearing() {
        if (map != null) {
            return map.getCameraPosition().bearing;
        } else {
            return null;
        }
    }

    public Float getCameraTilt() {
        if (map != null) {
            return map.getCameraPosition().tilt;
        } else {
            return null;
        }
    }

    @SuppressWarnings("unused")
    public LatLng getCameraPosition() {
        if (map != null) {
            return map.getCameraPosition().target;
        } else {
            return null;
        }
    }

    public Float getCurrentZoomLevel() {
        if (map != null) {
            return map.getCameraPosition().zoom;
        } else {
            return null;
        }
    }

    /**
     * Get current map mode
     *
     * @return {@link com.jalteren.sdk.ui.map.MapFragmentBase.MapMode}
     */
    public MapMode getMapMode() {
        return mapMode;
    }

    /**
     * Set map mode
     *
     * @param mapMode {@link com.jalteren.sdk.ui.map.MapFragmentBase.MapMode}
     */
    public void setMapMode(MapMode mapMode) {
        // A null mode is ignored. Setting the current mode again neither moves the camera nor
        // notifies listeners.
        if (mapMode == null) {
            return;
        }

        if (this.mapMode != mapMode) {

            this.mapMode = mapMode;

            if (isMapReady()) {
                // DIRECTION_UP tilts to 50 degrees, turns to the helper's bearing and starts the
                // compass. Any other mode stops the compass and discards queued camera changes.
                // NORTH_UP also resets tilt and bearing to 0.
                if (this.mapMode == MapMode.DIRECTION_UP) {
                    float tilt = 50.f;
                    animateToCurrentLocation(tilt, deviceBearingHelper.getBearing());
                    compass.activate();
                } else {
                    compass.deactivate();
                    mapInvalidate.clear();

                    if (this.mapMode == MapMode.NORTH_UP) {
                        animateToCurrentLocation(0.f, 0.f);
                    }
                }
            }

            // Listeners are told about the new mode even when the map is not ready yet and no
            // camera change happened.
            for (IFollowMeChangeListener listener : followMeListeners) {
                listener.onFollowMeChanged(this.mapMode);
            }
        }
    }

    /**
     * Toggle traffic tiles rendering - ON or OFF
     *
     * @param visible <b>TRUE</b> to enable tiles rendering, <b>FALSE</b> to diable
     */
    public void setTrafficOverlayVisible(boolean visible) {

        // Stored even when no overlay exists yet, so setupTileOverlay and onResume use it later.
        trafficOverlayVisible = visible;

        if (trafficOverlay != null) {
            trafficOverlay.setVisible(visible);
        }

        if (refreshNotifier != null) {
            if (visible) {
                refreshNotifier.resumeAutoRefresh();
            } else {
                refreshNotifier.pauseAutoRefresh();
            }
        }
    }

    /**
     * Set segment type to show tiles for a segment type
     *
     * @param segmentType Road type for the tiles
     */
    public void setTrafficTilesSegmentType(String segmentType) {
        // Also kept in roadType, so option sets later created by updateTrafficTilesForTime carry
        // the same road type.
        roadType = segmentType;
        if (tileOptions != null) {
            tileOptions.setRoadType(roadType);
        }
        refreshTrafficTiles();
    }

    /**
     * Show traffic tiles for a particular date-time
     *
     * @param when Date-time for the tiles
     */
    public void updateTrafficTilesForTime(Date when) {
        TileManager.TileOptions options;
        // A time now or in the future becomes the start time, e.g. one hour ahead gives that
        // instant's epoch ms. A past time or null gives options with no start time.
        if (when != null && !when.before(new Date())) {
            options = new TileManager.TileOptions();
            options.setStartTime(when.getTime());
        } else {
            options = new TileManager.TileOptions();
        }

        // Uses the same opacity and speed bucket id as the defaults set in onViewCreated.
        options.setOpacity(80);
        options.setSpeedBucketId(364253195);
        options.setRoadType(roadType);
        tileOptions = options;

        refreshTrafficTiles();
    }

    /**
     * Refresh traffic tiles
     */
    public void refreshTrafficTiles() {
        // The overlay is not cleared here. Tiles are dropped when the notifier calls
        // RefreshHandler, which clears the overlay's tile cache.
        if (trafficOverlay != null && refreshNotifier != null) {
            logger.debug("Request to refresh traffic tiles");
            refreshNotifier.setLastUpdateTime(0);
            refreshNotifier.resumeAutoRefresh();
        } else {
            logger.debug("Cannot refresh traffic tiles - overlay is null");
        }
    }

    @SuppressWarnings("unused")
    public void setMapPadding(Rect padding) {
        // Null or unchanged padding is ignored. Padding set before the map exists is stored and
        // applied in onMapReady.
        if (padding != null && !padding.equals(mapPadding)) {
            mapPadding = padding;

            if (map != null) {
                map.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            }
        }
    }

    @SuppressWarnings("unused")
    public Rect getMapPadding() {
        // Returns a copy, so callers cannot change the stored padding. Returns a zero Rect when
        // none is set.
        return mapPadding == null ? new Rect(0, 0, 0, 0) : new Rect(mapPadding);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map view is wrapped in TouchableFrameLayout, so every touch passes through it before
        // the map handles it.
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        TouchableFrameLayout mapView2 = new TouchableFrameLayout(getActivity());
        mapView2.addView(mapView);
        return mapView2;
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the core and drops the helpers. Clearing mapReady and mapLoaded makes
        // addOnMapReadyListener queue callbacks until the next onMapReady.
        JalterenCore.removeOnJalterenReadyListener(this);

        mapReady = false;
        mapLoaded = false;
        deviceBearingHelper = null;
        compass = null;
        refreshNotifier = null;
        locationSource = null;

        super.onDestroyView();
    }

    @Override
    public void onLocationChanged(Location l) {
        // Kept even when tracking is off or the map is missing, so animateToCurrentLocation can
        // use it later.
        lastLocation = l;

        if (locationTrackingEnabled && map != null) {
            locationDot.updateLocation(l);

            // A pending request jumps straight to the fix at zoom 11. Otherwise, in the two follow
            // modes, only the target is queued and applied through flushMapInvalidate.
            if (pendingLocationAnimation) {
                pendingLocationAnimation = false;
                CameraUpdate positionUpdate = CameraUpdateFactory.newLatLngZoom(GeoUtils.locationToLatLng(l), 11f);
                map.moveCamera(positionUpdate);
            } else if (mapMode == MapMode.NORTH_UP || mapMode == MapMode.DIRECTION_UP) {
                mapInvalidate.position = GeoUtils.locationToLatLng(l);
                flushMapInvalidate();
            }

            // Cleared only when the update reached a map with tracking on.
            firstLocationUpdate = false;
        }

        // The location goes to the bearing helper whether or not tracking is on.
        if (deviceBearingHelper != null) {
            deviceBearingHelper.updateLocationBearing(l);
        }
    }

    public boolean isFragmentInactive() {
        return isDetached() || isRemoving() || !isResumed();
    }

    public void flushMapInvalidate() {

        // Queued changes stay queued and are flushed by a later location, bearing or
        // animation-finish event. Example with tapTimeout 500 ms: a fix arriving 300 ms after the
        // finger lifted is held back.
        if (!mapInvalidate.hasPending()
                || isCameraAnimating()
                || userTouching
                || (SystemClock.uptimeMillis() - lastTouchUpTime) <= tapTimeout) {
            // Don't flush - still animating, user is still touching or had a short tap
            return;
        }

        LatLng position = mapInvalidate.position;
        Float zoom = mapInvalidate.zoom;
        Float tilt = mapInvalidate.tilt;
        Float bearing = mapInvalidate.bearing;

        // Null fields keep the current camera values. For example, a queued bearing with no
        // position only rotates the map.
        animateToLocation(position, zoom, tilt, bearing);

        mapInvalidate.clear();
    }

    public TileManager.TileOptions getTileOptions() {
        return tileOptions;
    }

    public boolean isCameraAnimating() {
        // Example: an animation starting at 10,000 ms gives an end of 10,500. At 10,450 elapsed is
        // -50, so it is still animating. At 10,501 it is not.
        long elapsed = SystemClock.elapsedRealtime() - animationEndTime;
        return elapsed <= 0;
    }

    public final void centerOnLastLocation() {

        if (map == null)
            return;

        // Moves instantly, without animation, to the location source's static last location at
        // zoom 11.
        Location location = LocationSource.getLastLocation(true);
        LatLng cameraPosition = GeoUtils.locationToLatLng(location);

        float zoomLevel = 11f;
        CameraUpdate u = CameraUpdateFactory.newLatLngZoom(cameraPosition, zoomLevel);
        map.moveCamera(u);
    }

    public final void restoreState(Bundle bundle) {

        if (bundle != null) {

            // Map
            locationTrackingEnabled = bundle.getBoolean(locationTrackingEnabledKey);
            myLocationButtonEnabled = bundle.getBoolean(myLocationButtonEnabledKey);
            gesturesEnabled = bundle.getBoolean(gesturesEnabledKey);
            zoomControlsEnabled = bundle.getBoolean(zoomControlsEnabledKey);

            // Tiles
            firstLocationUpdate = bundle.getBoolean(firstLocationUpdateKey);
            trafficOverlayVisible = bundle.getBoolean(trafficOverlayVisibleKey);

            mapMode = MapMode.values()[bundle.getInt(followMeModeKey)];
            maxZoomLevel = bundle.getFloat(maxZoomLevelKey);

            // Padding already set in code takes precedence over the saved padding.
            if (mapPadding == null) {
                int[] padding = bundle.getIntArray(mapPaddingKey);

                if (padding != null) {
                    mapPadding = new Rect(padding[0], padding[1], padding[2], padding[3]);
                }
            }
        }

        setMapMode(mapMode);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Helpers, tile manager and tile options are built before restoreState and getMapAsync, so
        // setMapMode and onMapReady find them in place.
        deviceBearingHelper = new DeviceBearingHelper(this);
        compass = new Compass(getActivity(), this);
        tileManager = JalterenCore.getTileManager();

        TileManager.TileOptions options = new TileManager.TileOptions();
        options.setOpacity(80);
        options.setSpeedBucketId(364253195);
        options.setRoadType(roadType);
        tileOptions = options;

        locationSource = LocationSource.getInstance(getActivity());
        lastLocation = LocationSource.getLastLocation(true);

        // Restored before the map is requested, so onMapReady applies the restored UI flags,
        // padding and first-update state.
        restoreState(savedInstanceState);

        getMapAsync(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Map
        outState.putBoolean(gesturesEnabledKey, gesturesEnabled);
        outState.putInt(followMeModeKey, mapMode.ordinal());
        outState.putBoolean(locationTrackingEnabledKey, locationTrackingEnabled);
        outState.putBoolean(myLocationButtonEnabledKey, myLocationButtonEnabled);
        outState.putBoolean(zoomControlsEnabledKey, zoomControlsEnabled);

        // Tiles
        outState.putBoolean(firstLocationUpdateKey, firstLocationUpdate);
        outState.putBoolean(trafficOverlayVisibleKey, trafficOverlayVisible);
        outState.putFloat(maxZoomLevelKey, maxZoomLevel);

        // Saved as four ints in left, top, right, bottom order, which restoreState reads back in
        // the same order.
        if (mapPadding != null) {
            int[] padding = new int[]{mapPadding.left, mapPadding.top, mapPadding.right, mapPadding.bottom};
            outState.putIntArray(mapPaddingKey, padding);
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // With no map, nothing else is set up and mapReady stays false, so ready callbacks stay
        // queued.
        map = googleMap;
        if (map == null) {
            logger.error("Map is null for some reason! No PlayServices?");
            return;
        }

        // Disable default dot
        map.setMyLocationEnabled(false);

        // Setup appearance
        if (locationDot == null || locationDot.map != map) {
            locationDot = new CurrentLocationDot(map);
        }

        if (locationTrackingEnabled) {
            locationDot.enableCurrentLocation(true);
        }

        map.getUiSettings().setMyLocationButtonEnabled(myLocationButtonEnabled);
        map.getUiSettings().setAllGesturesEnabled(gesturesEnabled);
        map.getUiSettings().setZoomControlsEnabled(zoomControlsEnabled);
        // The built-in compass is off, and the camera bearing is driven by DIRECTION_UP mode
        // instead.
        map.getUiSettings().setCompassEnabled(false);

        if (mapPadding != null) {
            map.setPadding(mapPadding.left, mapPadding.top, mapPadding.right, mapPadding.bottom);
        }

        // Setup callbacks
        map.setOnMyLocationButtonClickListener(this);
        map.setOnCameraIdleListener(this);
        map.setOnCameraMoveStartedListener(this);
        map.setIndoorEnabled(false);

        // Setup map style
        MapStyleOptions mapStyle = MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_style);
        map.setMapStyle(mapStyle);

        // If the core is not ready, trafficOverlay is still unset here and the notifier below gets
        // a handler with no overlay. onJalterenReady replaces that notifier once the overlay
        // exists.
        setupTileOverlay(map);

        // Setup refresh handler
        refreshNotifier = new RefreshNotifier(tileManager.getConfiguration().getRefreshInterval(),
                new RefreshHandler(trafficOverlay));
        // Auto refresh starts only when the overlay is visible and the fragment is resumed.
        // Otherwise onResume or setTrafficOverlayVisible starts it.
        if (trafficOverlayVisible && isResumed()) {
            refreshNotifier.resumeAutoRefresh();
        }

        locationDot.updateLocation(lastLocation);
        // On the first run, a known location gives an instant move at zoom 11. Without one, the
        // camera centres on the static last location and the first fix then moves it.
        if (firstLocationUpdate) {
            if (lastLocation != null) {
                LatLng cameraPosition = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                float zoomLevel = 11f;
                CameraUpdate u = CameraUpdateFactory.newLatLngZoom(cameraPosition, zoomLevel);
                map.moveCamera(u);
                firstLocationUpdate = false;
            } else {
                centerOnLastLocation();
                pendingLocationAnimation = true;
            }
        }

        // Draws markers that were added while the map was unavailable.
        refreshMarkers();

        if (pendingMapClickListener != null) {
            map.setOnMapClickListener(pendingMapClickListener);
            pendingMapClickListener = null;
        }

        if (pendingMapLongClickListener != null) {
            map.setOnMapLongClickListener(pendingMapLongClickListener);
            pendingMapLongClickListener = null;
        }

        mapReady = true;

        // The index loop re-reads size on every pass, so listeners added during a callback also
        // run before the list is cleared. Each listener runs once.
        if (!onMapReadyListeners.isEmpty()) {
            for (int i = 0; i < onMapReadyListeners.size(); ++i) {
                onMapReadyListeners.get(i).onMapReady(map);
            }
            onMapReadyListeners.clear();
        }

        mapLoaded = true;
    }

    /**
     * Before the map exists, only the most recent listener is remembered.
     */
    public void setOnMapClickListener(GoogleMap.OnMapClickListener listener) {
        if (map != null) {
            map.setOnMapClickListener(listener);
        } else {
            pendingMapClickListener = listener;
        }
    }

    public void setOnMapLongClickListener(GoogleMap.OnMapLongClickListener listener) {
        if (map != null) {
            map.setOnMapLongClickListener(listener);
        } else {
            pendingMapLongClickListener = listener;
        }
    }

    /**
     * Notified from onCameraChange on both camera idle and camera move start.
     */
    public interface OnMapCameraMoveListener {
        void onCameraChange(CameraPosition position);
    }

    @Override
    public void onPause() {
        // Stops refresh, compass and location updates. onResume starts them again according to the
        // stored flags and mode.
        if (refreshNotifier != null) {
            refreshNotifier.pauseAutoRefresh();
        }

        compass.deactivate();
        locationSource.removeLocationListener(this);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applies visibility, which may have changed while paused or been restored from the
        // bundle.
        if (trafficOverlay != null) {
            trafficOverlay.setVisible(trafficOverlayVisible);
        }

        if (trafficOverlayVisible) {
            if (refreshNotifier != null) {
                refreshNotifier.resumeAutoRefresh();
            }
        }

        if (locationTrackingEnabled) {
            locationSource.addLocationListener(this, locationPriority, locationUpdateInterval);
        }

        if (mapMode == MapMode.DIRECTION_UP) {
            compass.activate();
        }
    }

    /**
     * Every call removes all drawn markers and re-adds every stored one. Without a map, old
     * handles are removed and nothing is drawn until onMapReady calls this again.
     */
    public final void refreshMarkers() {

        if (!markerHandles.isEmpty()) {
            for (Marker m : markerHandles) {
                m.remove();
            }

            markerHandles.clear();
        }

        if (map != null && !markers.isEmpty()) {
            for (Map.Entry<LatLng, Integer> entry : markers.entrySet()) {
                LatLng position = entry.getKey();
                int resource = entry.getValue();

                MarkerOptions opt = new MarkerOptions();
                opt.position(position);
                opt.flat(false);
                opt.icon(BitmapDescriptorFactory.fromResource(resource));

                Marker m = map.addMarker(opt);
                markerHandles.add(m);
            }
        }
    }

    public void clearMarkers() {
        markers.clear();
        refreshMarkers();
    }

    /**
     * Runs the callback immediately once the map is loaded. Otherwise it waits for onMapReady,
     * which calls it once and forgets it.
     */
    public void addOnMapReadyListener(OnMapReadyCallback callback) {
        if (mapLoaded && map != null) {
            callback.onMapReady(map);
            return;
        }
        onMapReadyListeners.add(callback);
    }

    public void addMarker(LatLng location, int drawableId) {
        // Null positions and non-positive resource ids are ignored.
        if (location != null && drawableId > 0) {
            markers.put(location, drawableId);
            refreshMarkers();
        }
    }

    /**
     * Listeners are notified first, then an overshoot is pulled back. Example with max 20:
     * pinching to 23 animates back to zoom 20, keeping target, tilt and bearing.
     */
    public void onCameraChange(CameraPosition cameraPosition) {

        // Notify camera listeners
        for (OnMapCameraMoveListener l : cameraMoveListeners) {
            l.onCameraChange(cameraPosition);
        }

        if (cameraPosition.zoom > maxZoomLevel) {
            animateToLocation((LatLng) null, maxZoomLevel, null, null);
        }
    }

    @Override
    public void onCameraIdle() {
        // Idle and move-start both report the current camera position through onCameraChange.
        onCameraChange(map.getCameraPosition());
    }

    @Override
    public void onCameraMoveStarted(int i) {
        onCameraChange(map.getCameraPosition());
    }

    @Override
    public void onJalterenReady() {
        // Unregisters first, so this runs once per registration. If the map is still null, no
        // overlay is built and the notifier is kept.
        JalterenCore.removeOnJalterenReadyListener(this);
        setupTileOverlay(map);

        if (refreshNotifier != null && trafficOverlay != null) {
            refreshNotifier.pauseAutoRefresh();
            // The old notifier is paused before being replaced, so only the new one, bound to the
            // real overlay, keeps refreshing.
            refreshNotifier = new RefreshNotifier(tileManager.getConfiguration().getRefreshInterval(),
                    new RefreshHandler(trafficOverlay));
            if (trafficOverlayVisible && isResumed()) {
                refreshNotifier.resumeAutoRefresh();
            }
        }
    }

    @Override
    public void onBearingChanged(float bearing) {
        // Compass readings go through the helper, which calls onBearingHelperChanged with its own
        // bearing.
        deviceBearingHelper.updateCompassBearing(bearing);
    }

    @Override
    public void onBearingHelperChanged(float bearing) {
        // Only DIRECTION_UP rotates the map. In other modes the bearing is dropped, not queued.
        if (mapMode == MapMode.DIRECTION_UP) {
            mapInvalidate.bearing = bearing;
            flushMapInvalidate();
        }
    }

    public void animateToLocation(Location location, Float zoomLevel, Float tilt, Float bearing) {
        LatLng position = null;

        if (location != null) {
            // Converts the Location and hands off to the LatLng overload.
            position = new LatLng(location.getLatitude(), location.getLongitude());
        }

        animateToLocation(position, zoomLevel, tilt, bearing);
    }

    public void animateToLocation(LatLng position, Float zoomLevel, Float tilt, Float bearing) {

        if (map == null) {
            logger.debug("Cannot animate to camera position - map is null");
            return;
        }

        boolean shouldUpdate = false;

        // The builder starts from the current camera, so each null argument keeps its present
        // value. If every argument is null, nothing is animated.
        CameraPosition.Builder p = new CameraPosition.Builder(map.getCameraPosition());
        if (position != null) {
            p.target(position);
            shouldUpdate = true;
        }

        if (zoomLevel != null) {
            p.zoom(zoomLevel);
            shouldUpdate = true;
        }

        if (tilt != null) {
            p.tilt(tilt);
            shouldUpdate = true;
        }

        if (bearing != null) {
            p.bearing(bearing);
            shouldUpdate = true;
        }

        if (shouldUpdate) {
            animateToCameraPosition(p.build());
        }
    }

    public void animateToCameraPosition(CameraPosition position) {

        if (position == null) {
            logger.error("Cannot animate to camera position null");
            return;
        }

        if (map == null) {
            logger.debug("Cannot animate to camera position - map is null");
            return;
        }

        final LatLng cameraTarget = position.target;
        // Casting to int truncates toward zero, so the flag survives only when both coordinates
        // lie strictly between -1 and 1. Example: (0.5, -0.3) keeps it, while (52.1, 4.3) clears
        // it.
        if ((int) cameraTarget.latitude != 0 || (int) cameraTarget.longitude != 0) {
            pendingLocationAnimation = false;
        }

        final CameraUpdate update = CameraUpdateFactory.newCameraPosition(position);

        // The first update and any update before mapLoaded move instantly. After that, camera
        // changes animate over 400 ms.
        if (firstLocationUpdate) {
            firstLocationUpdate = false;
            map.moveCamera(update);
            flushMapInvalidate();
        } else {
            if (!mapLoaded) {
                map.moveCamera(update);
                return;
            }

            int animationDuration = 400;
            pendingCameraAnimation = update;
            map.animateCamera(update, animationDuration, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    // Only the newest animation's callback resets animationEndTime, so an older
                    // cancelled one cannot end the wait early.
                    if (pendingCameraAnimation == update) {
                        pendingCameraAnimation = null;
                        animationEndTime = 0;
                    }
                    // When an animation finishes, the changes queued during it are applied. A
                    // cancel does not flush them.
                    flushMapInvalidate();
                }

                @Override
                public void onCancel() {
                    if (pendingCameraAnimation == update) {
                        pendingCameraAnimation = null;
                        animationEndTime = 0;
                    }
                }
            });

            // Allows 100 ms past the animation length, e.g. starting at 20,000 ms gives 20,500.
            animationEndTime = SystemClock.elapsedRealtime() + animationDuration + 100;
        }
    }

    /**
     * Use this method to animate map to current location
     *
     * @param tilt    Tilt to use. NULL to use current value
     * @param bearing Bearing to use. NULL to use current value
     */
    @SuppressWarnings("unused")
    public void animateToCurrentLocation(Float tilt, Float bearing) {

        if (map == null) {
            logger.debug("Cannot animate to current location - map is null");
            return;
        }

        // Without a fix, the next onLocationChanged jumps to it at zoom 11. The tilt and bearing
        // passed here are not kept.
        if (lastLocation != null) {

            logger.debug("Animating to current location: {}", lastLocation.toString());
            animateToLocation(lastLocation, null, tilt, bearing);
        } else {

            logger.debug("Current location is not available - waiting for current location");
            pendingLocationAnimation = true;
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        animateToCurrentLocation(null, null);
        // Returning true consumes the click, so only this fragment's animation runs, not the map's
        // own move to location.
        return true;
    }

    /**
     * Stores requested camera changes. They are applied once no camera animation is running
     * and the user is not touching the map
     */
    public static final class MapInvalidate {

        /**
         * In this class, a null field means that camera property has no queued change.
         */
        public LatLng position;

        public Float zoom;

        public Float tilt;

        public Float bearing;

        public MapInvalidate() {
            clear();
        }

        public boolean hasPending() {
            return position != null
                    || zoom != null
                    || tilt != null
                    || bearing != null;
        }

        public void clear() {
            position = null;
            zoom = null;
            tilt = null;
            bearing = null;
        }
    }

    public static class RefreshHandler implements RefreshNotifier.OnRefreshListener {

        /**
         * Held weakly, so the handler does not keep a removed overlay alive.
         */
        public WeakReference<TileOverlay> overlayRef;

        public RefreshHandler(TileOverlay trafficOverlay) {
            overlayRef = new WeakReference<>(trafficOverlay);
        }

        @Override
        public boolean onRefreshData(RefreshNotifier notifier) {
            // Returns false once the overlay has been collected, and true after clearing its tile
            // cache so tiles are fetched again.
            if (overlayRef.get() == null) {
                // Overlay was GC'd - return false to stop refresh
                return false;
            }

            logger.debug("Refresh traffic tiles");
            overlayRef.get().clearTileCache();

            return true;
        }
    }

    public class TouchableFrameLayout extends FrameLayout {

        public TouchableFrameLayout(Context context) {
            super(context);

            final ViewConfiguration configuration = ViewConfiguration.get(context);
            final int touchSlop = configuration.getScaledTouchSlop();
            // Squared slop is compared with squared distance, so no square root is needed.
            // Example: a slop of 8 px gives 64, and a move of dx 6, dy 6 gives 72, which counts as
            // a pan.
            touchSlopSquared = touchSlop * touchSlop;

            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (interactionListener != null) {
                        interactionListener.onUserDoubleTap();
                    }
                    // Returning false leaves the double tap unconsumed, so the map still zooms on
                    // it.
                    return false;
                }
            });
        }

        public GestureDetector gestureDetector;
        public MotionEvent downEvent;
        public final int touchSlopSquared;

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    // Cache down event
                    downEvent = MotionEvent.obtain(event);
                    userTouching = true;
                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    downEvent = null;
                    // The touch-up time is recorded so flushMapInvalidate can wait tapTimeout
                    // before moving the camera.
                    lastTouchUpTime = SystemClock.uptimeMillis();
                    userTouching = false;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // User panned the map
                    if (downEvent != null) {

                        int dx = (int) (event.getX() - downEvent.getX());
                        int dy = (int) (event.getY() - downEvent.getY());
                        int distance = dx * dx + dy * dy;
                        if (distance > touchSlopSquared) {
                            if (interactionListener != null) {
                                interactionListener.onUserPan();
                            }
                            // Clearing the down event makes onUserPan fire at most once per
                            // gesture.
                            downEvent = null;
                        }
                    }
                    break;
                }
            }

            // Every event also goes to the gesture detector and then on to the map. Nothing is
            // consumed here.
            gestureDetector.onTouchEvent(event);

            return super.dispatchTouchEvent(event);
        }
    }

    public interface IMapInteractionListener {

        /**
         * Triggered when user taps map screen twice
         */
        void onUserDoubleTap();

        /**
         * Triggered when user pans the map
         */
        void onUserPan();
    }

    public interface IFollowMeChangeListener {

        /**
         * Called from setMapMode after every actual mode change, even before the map is ready.
         */
        void onFollowMeChanged(MapMode mode);
    }

    /**
     * Constant order matters, because the saved state stores the mode's ordinal and restoreState
     * indexes values() with it.
     */
    public enum MapMode {
        /**
         * Follow me is disabled - user is panning, zooming etc
         */
        DISABLED,

        /**
         * Map follows current location with north up
         */
        NORTH_UP,

        /**
         * Map rotated for directed movement (driving by car)
         */
        DIRECTION_UP,

        /**
         * Map fit to accommodate entire route
         */
        MAXIMIZE_ROUTE
    }
}
