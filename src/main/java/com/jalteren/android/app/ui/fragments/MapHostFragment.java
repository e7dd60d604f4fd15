/*
 * Hosts a route map child fragment, adds a set of map overlays to it, and drives both from a stack
 * of map states kept by a state manager. Map clicks, long-press pin drops, overlay taps, the
 * follow-me and zoom buttons, swipes and bus events each build a new state or merge into one, then
 * push, replace or pop it. The fragment is the manager's listener: onStateChanged toggles
 * overlays, sets map padding, moves the camera and posts collapse or expand events that this class
 * also receives. Side controls and the place-details panel move by translations cached per view
 * id, so later moves build on the target rather than on a half-finished animation. The state
 * manager, expand mode, translations and refresh countdown go into the instance bundle, while the
 * overlay executor, handler and view bindings exist only between onViewCreated and onDestroyView.
 */
package com.jalteren.android.app.ui.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.analytics.AnalyticsEvent;
import app.analytics.CompositeAnalyticsTracker;
import com.jalteren.android.app.analytics.events.PinDropEvent;
import app.di.AppComponentHolder;
import app.model.EnabledFlag;
import app.model.VisibleFlag;
import app.model.ActiveFlag;
import app.model.CountHolder;
import app.model.EmptyCallback;
import app.model.MapStateHolder;
import app.model.OptionalFlag;
import app.model.PlaceMarker;
import app.model.SelectedFlag;
import app.model.ExpandedFlag;
import app.model.Size;
import com.jalteren.android.app.events.SegmentTypeSwitchedEvent;
import app.model.LoadedFlag;
import app.incidents.LocalIncidentsManager;
import com.jalteren.android.app.incidents.IncidentRefreshRequestedEvent;
import app.incidents.IncidentStateChange;
import app.parking.ParkingInfoCache;
import com.jalteren.android.app.places.PlaceDeletedEvent;
import com.jalteren.android.app.places.PlaceEditEvent;
import app.places.FlaggedLocation;
import app.places.SavedLocationsManager;
import app.places.CacheResetEvent;
import app.data.CachedGeocoder;
import app.data.PlacesSearchManager;
import com.jalteren.android.app.search.SearchResult;
import com.jalteren.android.app.search.view.SearchResultsLoader;
import g.h.a.a.search.map.SearchResultsOverlay;
import com.jalteren.android.app.ui.MapRefreshCallback;
import com.jalteren.android.app.ui.base.BaseSnackbarFragment;
import app.ui.injection.BaseFragment;
import com.jalteren.android.app.ui.map.MapState;
import com.jalteren.android.app.ui.map.MapStateManager;
import app.ui.settings.MapPreferences;
import com.jalteren.android.app.ui.view.MapModeButton;
import com.jalteren.android.app.ui.view.PlaceDetailsView;
import com.jalteren.android.app.ui.view.SwipeToDismissLayout;
import app.util.CancellableRegistry;
import app.model.Listener;
import com.jalteren.sdk.CameraManager;
import com.jalteren.sdk.DangerousSlowdownsManager;
import com.jalteren.sdk.GasStationManager;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.ISearchManager;
import com.jalteren.sdk.ParkingManager;
import com.jalteren.sdk.TileManager;
import com.jalteren.sdk.model.Camera;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.GasStation;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.LocationMatch;
import com.jalteren.sdk.model.ParkingBlock;
import com.jalteren.sdk.model.ParkingLot;
import com.jalteren.sdk.model.SavedLocation;
import com.jalteren.sdk.ui.animation.BakedBezierInterpolator;
import com.jalteren.sdk.ui.map.MapFragmentBase;
import com.jalteren.sdk.ui.map.gas_stations.GasStationsOverlay;
import com.jalteren.sdk.ui.map.incidents.IncidentsOverlay;
import com.jalteren.sdk.ui.map.on_street_parking.OnStreetParkingOverlay;
import com.jalteren.sdk.ui.map.parking.ParkingLotsOverlay;
import com.jalteren.sdk.ui.map.places.PlacesOverlay;
import com.jalteren.sdk.ui.map.routes.RouteMapFragment;
import com.jalteren.sdk.ui.map.slowdowns.DangerousSlowdownsOverlay;
import com.jalteren.sdk.ui.map.traffic_cameras.TrafficCamerasOverlay;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.utils.GroupNamingThreadFactory;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers itself as the listener for map clicks and long clicks, follow-mode changes, state
 * changes, swipes, map gestures, place and search-result taps, map readiness and refresh requests,
 * so most entry points below are these callbacks.
 */
public class MapHostFragment extends BaseSnackbarFragment implements GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener, MapFragmentBase.IFollowMeChangeListener, MapStateManager.MapStateListener,
        SwipeToDismissLayout.SwipeCallback, MapFragmentBase.IMapInteractionListener, PlacesOverlay.IOnPlaceClicked,
        SearchResultsOverlay.OnResultClickListener, OnMapReadyCallback, MapRefreshCallback,
        BaseFragment.FragmentListener {
    public static final Logger LOGGER = LoggerFactory.getLogger(MapHostFragment.class);
    /**
     * Bundle keys for the instance state written in onSaveInstanceState and read back in onCreate.
     * Each key starts with the class's simple name.
     */
    public static final String STATE_EXPANDED = MapHostFragment.class.getSimpleName() + ":state_expanded";
    public static final String STATE_MANAGER = MapHostFragment.class.getSimpleName() + ":state_manager";
    public static final String STATE_VIEW_TRANSLATIONS = MapHostFragment.class.getSimpleName() + ":state_view_translations";
    public static final String STATE_SKIP_MAP_INIT = MapHostFragment.class.getSimpleName() + "state_skip_map_init";
    public static final String STATE_MAP_REFRESH_DISABLED_COUNTDOWN = MapHostFragment.class.getSimpleName() + "state_map_refresh_disabled_countdown";
    /**
     * Cooldown after a manual map refresh: 30 s, which is 30000 ms. Further refresh requests are
     * ignored until it ends.
     */
    public static final long MAP_REFRESH_COOLDOWN = TimeUnit.SECONDS.toMillis(30L);
    public static final Interpolator INTERPOLATOR = BakedBezierInterpolator.getInstance();
    /**
     * Delay of 1000 ms before the "items not visible at this zoom" hint is shown. Repeated
     * triggers restart this delay.
     */
    public static final long MAP_ITEMS_HINT_DELAY = TimeUnit.SECONDS.toMillis(1L);
    public IncidentsOverlay incidentsOverlay;
    public TrafficCamerasOverlay trafficCamerasOverlay;
    public ParkingLotsOverlay parkingLotsOverlay;
    public PlacesOverlay placesOverlay;
    public GasStationsOverlay gasStationsOverlay;
    public OnStreetParkingOverlay onStreetParkingOverlay;
    public SearchResultsOverlay searchResultsOverlay;
    public DangerousSlowdownsOverlay dangerousSlowdownsOverlay;
    public ExecutorService overlayExecutor;
    /**
     * True while the place-details panel is shown. setPlaceDetailsVisible acts only when asked for
     * the other value, so this flag must stay in step with the panel's translation.
     */
    public boolean placeDetailsVisible;
    /**
     * Set when onMapItemSelected pushes a details state and cleared when onVisibilityChanged pops
     * it. While it is set, applyMapState takes the snackbar height off the bottom padding.
     */
    public boolean mapItemsDetailsShown;
    /**
     * True while the search-results screen covers the map. Map setup in onViewCreated is skipped
     * then, and the flag is kept across recreation.
     */
    public boolean skipMapInit;
    /**
     * Non-null only while the refresh cooldown runs. onMapRefreshRequested checks it before it
     * does any work.
     */
    public CountDownTimer refreshCountDownTimer;
    public Handler handler;
    /**
     * The long-press pin, if any. The search-results overlay's supplier returns exactly this one
     * result, or none when it is null.
     */
    public SearchResult droppedPin;
    /**
     * Analytics event for the current pin drop. It is tracked at most once, by
     * trackPendingPinDrop, which then clears it.
     */
    public PinDropEvent pinDropEvent;
    @BindView(jalteren.android.ui.R.id.compassButton)
    public View compassButtonInterceptor;
    @BindView(jalteren.android.ui.R.id.follow_me_toggle)
    public MapModeButton followMeToggleView;
    /**
     * Marked busy when the map fragment is set up and idle when the map is ready or the view is
     * destroyed, so tests can wait for the map.
     */
    @Inject
    @Named("CappuccinoIdlingResource")
    public com.metova.cappuccino.CappuccinoResourceWatcher idlingResource;
    @Inject
    public PlacesSearchManager placesSearchManager;
    @Inject
    public Listener bus;
    @Inject
    @Named("remote")
    public MapPreferences mapLayerSettings;
    @Inject
    public LocalIncidentsManager incidentsManager;
    @Inject
    public SavedLocationsManager placesManager;
    @BindView(jalteren.android.ui.R.id.left_side_control_container)
    public View leftSideContainer;
    @Inject
    public ParkingManager parkingManager;
    @BindView(jalteren.android.ui.R.id.mapRoot)
    public View mapRoot;
    @Inject
    public CameraManager cameraManager;
    @Inject
    public DangerousSlowdownsManager dangerousSlowdownsManager;
    @Inject
    public ParkingInfoCache parkingVisibilityRules;
    @BindView(jalteren.android.ui.R.id.place_details)
    public PlaceDetailsView placeDetailsView;
    @Inject
    public GasStationManager gasStationManager;
    @Inject
    public CachedGeocoder searchManager;
    @BindView(jalteren.android.ui.R.id.report_incident)
    public View reportIncidentButton;
    @BindView(jalteren.android.ui.R.id.right_side_control_container)
    public View rightSideContainer;
    /**
     * Holds the reverse-geocode request for the dropped pin under the tag "request_tag", so
     * clearDroppedPin and dropPin can cancel it.
     */
    @Inject
    public CancellableRegistry requestRegistry;
    public Unbinder unbinder;
    public RouteMapFragment mapFragment;
    public MapStateManager mapStateManager;
    @BindView(jalteren.android.ui.R.id.zoom_in)
    public View zoomInButton;
    @BindView(jalteren.android.ui.R.id.zoom_out)
    public View zoomOutButton;
    /**
     * The last follow mode other than DISABLED. getNextFollowMeMode uses it to decide which mode
     * the button offers after the user pans away.
     */
    public MapFragmentBase.MapMode lastFollowMode = MapFragmentBase.MapMode.NORTH_UP;
    public MapState.MapExpandMode expandState = MapState.MapExpandMode.COLLAPSED;
    /**
     * Milliseconds left on the refresh cooldown. Long.MIN_VALUE means no cooldown, and any other
     * value makes onResume restart the timer with it.
     */
    public long refreshCountdownRemaining = Long.MIN_VALUE;
    /**
     * Target Y translations keyed by view id. The map is serialized in the bundle, so views with
     * no id or duplicate ids would share one entry.
     */
    public HashMap<Integer, Float> viewTranslations = new HashMap<>();
    /**
     * Posted with a delay by showMapItemsNotVisibleHint. It only ever runs through the handler
     * created in onViewCreated.
     */
    public final Runnable mapItemsHintRunnable = new Runnable() {
        @Override
        public void run() {
            // The fragment may have become inactive during the delay, so the hint is dropped then.
            if (isFragmentInactive()) {
                return;
            }
            showHint(jalteren.android.ui.R.string.map_items_not_visible_hint);
        }
    };

    /**
     * Moves both side containers by delta from their cached target translations, not from their
     * current on-screen values. For example, a cached -48 and a delta of -300 give -348 even while
     * an earlier animation is still running.
     */
    public void translateSideContainers(float delta, boolean animate) {
        float leftTranslation = getSavedTranslation(leftSideContainer) + delta;
        float rightTranslation = getSavedTranslation(rightSideContainer) + delta;
        if (animate) {
            leftSideContainer.animate().setInterpolator(INTERPOLATOR).translationY(leftTranslation).start();
            rightSideContainer.animate().setInterpolator(INTERPOLATOR).translationY(rightTranslation).start();
        } else {
            leftSideContainer.setTranslationY(leftTranslation);
            rightSideContainer.setTranslationY(rightTranslation);
        }
        // The new targets are cached after starting the moves, so the next call builds on where
        // the views are heading.
        saveTranslation(leftSideContainer, leftTranslation);
        saveTranslation(rightSideContainer, rightTranslation);
    }

    /**
     * Same cached-target approach as translateSideContainers, applied to the place-details panel
     * only.
     */
    public final void translatePlaceDetails(float delta, boolean animate) {
        float translation = getSavedTranslation(placeDetailsView) + delta;
        if (animate) {
            placeDetailsView.animate().setInterpolator(INTERPOLATOR).translationY(translation).start();
        } else {
            placeDetailsView.setTranslationY(translation);
        }
        saveTranslation(placeDetailsView, translation);
    }

    /**
     * Merges the current camera position and expand state into the current map state and returns it.
     */
    public MapState saveCurrentMapState() {
        // Returns the manager's own current state object, not the local one. Callers that change
        // the result and then call replaceState are therefore editing the live top of the stack.
        MapState state = new MapState();
        state.setExpandMode(expandState);
        // Camera fields are filled only once the map fragment exists. Before that only the expand
        // mode is merged in.
        if (mapFragment != null) {
            state.setBearing(mapFragment.getCameraBearing());
            state.setMapCenter(mapFragment.getCameraPosition());
            state.setTilt(mapFragment.getCameraTilt());
            state.setZoom(mapFragment.getCurrentZoomLevel());
            state.setMapMode(mapFragment.getMapMode());
        }
        if (mapStateManager.getCurrentState() != null) {
            mapStateManager.getCurrentState().merge(state);
        } else {
            mapStateManager.replaceTopState(state);
        }
        return mapStateManager.getCurrentState();
    }

    @Override
    public void onInsetsChanged(Rect rect) {
        // Delta is the new bottom inset minus the insets field as it stands when this runs. For
        // example, 120 against 48 moves the controls and panel by 72, and the map state is then
        // re-applied so the padding follows.
        if (rect != null && mapStateManager.getCurrentState() != null) {
            float delta = rect.bottom - insets.bottom;
            translateSideContainers(delta, true);
            translatePlaceDetails(delta, true);
            applyMapState(mapStateManager.getCurrentState());
        }
    }

    /**
     * When collapsed, the top padding covers all rows but one plus the top inset, and the bottom
     * padding covers one row plus the bottom inset. With rowCount 3, rowHeight 56, top inset 24
     * and bottom inset 48 that gives top 136 and bottom 104. Other modes use only the insets.
     */
    public Rect getMapPadding() {
        if (expandState == MapState.MapExpandMode.COLLAPSED) {
            int top = rowCount * rowHeight - rowHeight + insets.top;
            int bottom = rowHeight + insets.bottom;
            return new Rect(0, top, 0, bottom);
        }
        return new Rect(0, insets.top, 0, insets.bottom);
    }

    /**
     * Sends the pending pin-drop event once and clears it, so later calls send nothing until
     * dropPin creates a new event.
     */
    public final void trackPendingPinDrop() {
        if (pinDropEvent != null) {
            CompositeAnalyticsTracker.getInstance().track(pinDropEvent);
            pinDropEvent = null;
        }
    }

    /**
     * Null means the state does not say, so the current click listeners are left as they are. True
     * installs this fragment for both short and long clicks, and false removes both.
     */
    public final void setMapClickable(Boolean clickable) {
        if (clickable == null) {
            return;
        }
        mapFragment.setOnMapClickListener(clickable.booleanValue() ? this : null);
        mapFragment.setOnMapLongClickListener(clickable.booleanValue() ? this : null);
    }

    public MapState getDefaultMapState() {
        return MapState.createDefault();
    }

    public LatLng getCameraPosition() {
        return mapFragment.getCameraPosition();
    }

    public Float getCurrentZoomLevel() {
        return mapFragment.getCurrentZoomLevel();
    }

    /**
     * Returns the mode the follow-me button should offer next, which goes by the current state's
     * map mode: NORTH_UP offers DIRECTION_UP, DIRECTION_UP offers FOLLOW_ME, and any other mode or
     * a missing state offers FOLLOW_ME.
     */
    public MapModeButton.Mode getNextFollowMeMode(MapFragmentBase.MapMode mode) {
        MapModeButton.Mode nextMode = MapModeButton.Mode.FOLLOW_ME;
        MapState state = mapStateManager.getCurrentState();
        if (state == null) {
            return nextMode;
        }
        switch (state.getMapMode()) {
            // After the user leaves follow mode, the button offers a way back: FOLLOW_ME if the
            // last mode was NORTH_UP, or DIRECTION_UP if it was DIRECTION_UP.
            case DISABLED:
                switch (lastFollowMode) {
                    case NORTH_UP:
                        nextMode = MapModeButton.Mode.FOLLOW_ME;
                        return nextMode;
                    case DIRECTION_UP:
                        nextMode = MapModeButton.Mode.DIRECTION_UP;
                        return nextMode;
                    default:
                        return nextMode;
                }
            case NORTH_UP:
                nextMode = MapModeButton.Mode.DIRECTION_UP;
                break;
            case DIRECTION_UP:
                nextMode = MapModeButton.Mode.FOLLOW_ME;
                break;
            default:
                break;
        }
        return nextMode;
    }

    /**
     * Returns 0 for a null view or a view with no cached value, so the first translate call counts
     * from an untranslated start.
     */
    public final float getSavedTranslation(View view) {
        if (view == null) {
            return 0.0F;
        }
        Float translation = viewTranslations.get(view.getId());
        return translation != null ? translation.floatValue() : 0.0F;
    }

    /**
     * Each add*Overlay method follows the same steps: build the overlay on the shared executor,
     * add it to the map, wrap the activity's click listener if the activity implements it, and
     * then set the enabled state.
     */
    public void addDangerousSlowdownsOverlay() {
        dangerousSlowdownsOverlay = new DangerousSlowdownsOverlay(mapFragment, getLoaderManager(),
                dangerousSlowdownsManager, overlayExecutor, placesSearchManager);
        mapFragment.addOverlay(dangerousSlowdownsOverlay);
        // The wrapper clears any dropped pin and hides the details panel before the activity
        // handles the tap, so only one selection shows at a time. The activity's return value is
        // passed back to the overlay.
        if (getActivity() instanceof DangerousSlowdownsOverlay.IOnDangerousSlowdownClickListener) {
            final DangerousSlowdownsOverlay.IOnDangerousSlowdownClickListener activityListener =
                    (DangerousSlowdownsOverlay.IOnDangerousSlowdownClickListener) getActivity();
            dangerousSlowdownsOverlay.setOnDangerousSlowdownsClickListener(new DangerousSlowdownsOverlay.IOnDangerousSlowdownClickListener() {
                @Override
                public boolean onDangerousSlowdownClicked(List<DangerousSlowdown> list, LatLng location) {
                    clearDroppedPin();
                    setPlaceDetailsVisible(false, true);
                    return activityListener.onDangerousSlowdownClicked(list, location);
                }
            });
        }
        MapState state = mapStateManager.getCurrentState();
        // A missing state or a null flag counts as allowed, so the overlay shows only if the state
        // does not forbid it and the user setting is on.
        boolean visible = state == null || state.getDangerousSlowdownOverlayEnabled() == null
                || state.getDangerousSlowdownOverlayEnabled().booleanValue();
        dangerousSlowdownsOverlay.setEnabled(visible && mapLayerSettings.isSlowdownWarningOn());
    }

    @Override
    public void onVisibilityChanged(boolean skipMapUpdate) {
        if (skipMapUpdate) {
            return;
        }
        mapItemsDetailsShown = false;
        mapStateManager.popState();
    }

    /**
     * Built the same way as the slowdowns overlay. The user setting here is the gas-stations
     * display switch.
     */
    public void addGasStationsOverlay() {
        gasStationsOverlay = new GasStationsOverlay(mapFragment, getLoaderManager(), gasStationManager,
                overlayExecutor, placesSearchManager);
        mapFragment.addOverlay(gasStationsOverlay);
        if (getActivity() instanceof GasStationsOverlay.IOnGasStationClickListener) {
            final GasStationsOverlay.IOnGasStationClickListener activityListener =
                    (GasStationsOverlay.IOnGasStationClickListener) getActivity();
            gasStationsOverlay.setGasStationClickListener(new GasStationsOverlay.IOnGasStationClickListener() {
                @Override
                public boolean onGasStationClicked(List<GasStation> list, LatLng location) {
                    clearDroppedPin();
                    setPlaceDetailsVisible(false, true);
                    return activityListener.onGasStationClicked(list, location);
                }
            });
        }
        MapState state = mapStateManager.getCurrentState();
        boolean visible = state == null || state.getGasStationsOverlayEnabled() == null
                || state.getGasStationsOverlayEnabled().booleanValue();
        gasStationsOverlay.setEnabled(visible && mapLayerSettings.isGasStationsShown());
    }

    public void addIncidentsOverlay() {
        incidentsOverlay = new IncidentsOverlay(mapFragment, getLoaderManager(), incidentsManager, overlayExecutor,
                true, placesSearchManager);
        // The allowed incident types come from the alert-flags setting as a mask. A mask of 0
        // leaves the overlay disabled below.
        incidentsOverlay.setAllowedIncidentType(mapLayerSettings.getAlertFlags(1));
        mapFragment.addOverlay(incidentsOverlay);
        if (getActivity() instanceof IncidentsOverlay.IOnIncidentClickListener) {
            final IncidentsOverlay.IOnIncidentClickListener activityListener =
                    (IncidentsOverlay.IOnIncidentClickListener) getActivity();
            incidentsOverlay.setOnIncidentClickListener(new IncidentsOverlay.IOnIncidentClickListener() {
                @Override
                public boolean onIncidentClicked(List<Incident> list, LatLng location) {
                    clearDroppedPin();
                    setPlaceDetailsVisible(false, true);
                    CompositeAnalyticsTracker.getInstance().track(AnalyticsEvent.MAP_INCIDENT_SELECTED);
                    return activityListener.onIncidentClicked(list, location);
                }
            });
        }
        MapState state = mapStateManager.getCurrentState();
        boolean visible = state == null || state.getIncidentsOverlayEnabled() == null
                || state.getIncidentsOverlayEnabled().booleanValue();
        incidentsOverlay.setEnabled(visible && mapLayerSettings.getAlertFlags(1) != 0);
    }

    /**
     * Sizes and widths are only known after layout, so the initial translations are applied in a
     * one-shot pre-draw listener. mapFragment is read only inside the callback, which runs after
     * setupMapFragment has set it.
     */
    public final void setupControls() {
        rightSideContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // If the binding has already been cleared, returning false cancels this draw pass.
                if (rightSideContainer == null) {
                    return false;
                }
                // The listener removes itself first, so it runs only once per setup.
                rightSideContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                float placeDetailsTranslation = getTranslation(placeDetailsView, expandState);
                saveTranslation(placeDetailsView, placeDetailsTranslation);
                placeDetailsView.setTranslationY(placeDetailsTranslation);
                float rightTranslation = getTranslation(rightSideContainer, expandState);
                saveTranslation(rightSideContainer, rightTranslation);
                rightSideContainer.setTranslationY(rightTranslation);
                float leftTranslation = getTranslation(leftSideContainer, expandState);
                saveTranslation(leftSideContainer, leftTranslation);
                leftSideContainer.setTranslationY(leftTranslation);
                zoomInButton.setTranslationX(getTranslation(zoomInButton, expandState));
                zoomOutButton.setTranslationX(getTranslation(zoomOutButton, expandState));
                followMeToggleView.setTranslationX(getTranslation(followMeToggleView, expandState));
                reportIncidentButton.setTranslationX(getTranslation(reportIncidentButton, expandState));
                // The compass interceptor is visible only in DIRECTION_UP, where the map is
                // rotated.
                compassButtonInterceptor.setVisibility(mapFragment.getMapMode()
                        != MapFragmentBase.MapMode.DIRECTION_UP ? View.INVISIBLE : View.VISIBLE);
                compassButtonInterceptor.setTranslationY(getTranslation(compassButtonInterceptor, expandState));
                return true;
            }
        });
        // Any touch on the compass area switches the state to NORTH_UP. Returning false leaves the
        // touch unconsumed, so it still reaches the views beneath.
        compassButtonInterceptor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                MapState state = new MapState();
                state.setMapMode(MapFragmentBase.MapMode.NORTH_UP);
                mapStateManager.replaceState(state);
                return false;
            }
        });
    }

    public final void setupMapFragment() {
        // An existing child found by tag is reused, for example after recreation, instead of
        // adding a second map. The listeners are set again in both cases.
        if ((mapFragment = (RouteMapFragment) getChildFragmentManager()
                .findFragmentByTag(RouteMapFragment.class.getName())) == null) {
            mapFragment = new RouteMapFragment();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(jalteren.android.ui.R.id.mapRoot, mapFragment, RouteMapFragment.class.getName());
            transaction.commit();
        }
        mapRoot.setTranslationY(getTranslation(mapRoot, expandState));
        mapFragment.addOnMapReadyListener(this);
        mapFragment.setOnMapClickListener(this);
        mapFragment.setOnMapLongClickListener(this);
        mapFragment.addFollowMeListener(this);
        mapFragment.setMapInteractionListener(this);
        // Marked busy until onMapReady, or until onDestroyView if the map never becomes ready.
        idlingResource.busy();
    }

    /**
     * Built the same way as the other overlays. It uses the parking manager and the parking
     * display setting, like the parking-lots overlay.
     */
    public void addOnStreetParkingOverlay() {
        onStreetParkingOverlay = new OnStreetParkingOverlay(mapFragment, getLoaderManager(), parkingManager,
                overlayExecutor, true, true, placesSearchManager);
        mapFragment.addOverlay(onStreetParkingOverlay);
        if (getActivity() instanceof OnStreetParkingOverlay.IOnParkingBlockClickListener) {
            final OnStreetParkingOverlay.IOnParkingBlockClickListener activityListener =
                    (OnStreetParkingOverlay.IOnParkingBlockClickListener) getActivity();
            onStreetParkingOverlay.setOnClickListener(new OnStreetParkingOverlay.IOnParkingBlockClickListener() {
                @Override
                public boolean onParkingBlockClicked(List<ParkingBlock> list, LatLng location) {
                    clearDroppedPin();
                    setPlaceDetailsVisible(false, true);
                    return activityListener.onParkingBlockClicked(list, location);
                }
            });
        }
        MapState state = mapStateManager.getCurrentState();
        boolean visible = state == null || state.getOnStreetParkingOverlayEnabled() == null
                || state.getOnStreetParkingOverlayEnabled().booleanValue();
        onStreetParkingOverlay.setEnabled(visible && mapLayerSettings.isParkingShown());
    }

    @Override
    public synchronized void onStateChanged(MapState state) {
        LOGGER.debug("onStateChanged: " + state);
        onStateUpdated(state);
        applyMapState(state);
        if (state.getExpandMode() != null) {
            if (state.getExpandMode() == MapState.MapExpandMode.COLLAPSED) {
                bus.post(new EmptyCallback());
            } else {
                bus.post(new MapStateHolder(expandState));
            }
        }
    }

    public void addOverlays() {
        addIncidentsOverlay();
        addTrafficCamerasOverlay();
        addParkingLotsOverlay();
        addGasStationsOverlay();
        addPlacesOverlay();
        addOnStreetParkingOverlay();
        addSearchResultsOverlay();
        addDangerousSlowdownsOverlay();
        // Overlay refreshing is switched on only after all eight overlays have been added.
        // isOverlaysRefreshEnabled can be overridden to turn it off.
        mapFragment.setOverlaysRefreshEnabled(isOverlaysRefreshEnabled());
    }

    public void addParkingLotsOverlay() {
        parkingLotsOverlay = new ParkingLotsOverlay(mapFragment, getLoaderManager(), parkingManager, overlayExecutor,
                true, true, placesSearchManager);
        mapFragment.addOverlay(parkingLotsOverlay);
        if (getActivity() instanceof ParkingLotsOverlay.IOnParkingLotClickListener) {
            final ParkingLotsOverlay.IOnParkingLotClickListener activityListener =
                    (ParkingLotsOverlay.IOnParkingLotClickListener) getActivity();
            parkingLotsOverlay.setOnParkingClickListener(new ParkingLotsOverlay.IOnParkingLotClickListener() {
                @Override
                public boolean onParkingLotClicked(List<ParkingLot> list, LatLng location) {
                    clearDroppedPin();
                    setPlaceDetailsVisible(false, true);
                    return activityListener.onParkingLotClicked(list, location);
                }
            });
        }
        MapState state = mapStateManager.getCurrentState();
        boolean visible = state == null || state.getParkingLotOverlayEnabled() == null
                || state.getParkingLotOverlayEnabled().booleanValue();
        parkingLotsOverlay.setEnabled(visible && mapLayerSettings.isParkingShown());
    }

    public void addPlacesOverlay() {
        placesOverlay = new PlacesOverlay(mapFragment, getLoaderManager(), placesManager, overlayExecutor, false,
                placesSearchManager);
        mapFragment.addOverlay(placesOverlay);
        // Place taps come to onPlaceClicked on this fragment, not to the activity.
        placesOverlay.setOnPlaceClickedListener(this);
        MapState state = mapStateManager.getCurrentState();
        boolean visible = state == null || state.getPlacesOverlayEnabled() == null
                || state.getPlacesOverlayEnabled().booleanValue();
        placesOverlay.setEnabled(visible && mapLayerSettings.isPlacesShown());
        placesOverlay.setClickable(true);
    }

    public void addSearchResultsOverlay() {
        searchResultsOverlay = new SearchResultsOverlay(mapFragment, getLoaderManager(),
                new SearchResultsLoader.ResultSupplier() {
                    @Override
                    public List<SearchResult> getSearchResults() {
                        return droppedPin != null
                                ? Collections.singletonList(droppedPin) : Collections.<SearchResult>emptyList();
                    }
                }, overlayExecutor);
        mapFragment.addOverlay(searchResultsOverlay);
        searchResultsOverlay.setClickListener(this);
        MapState state = mapStateManager.getCurrentState();
        // Governed by the state's map-point-search flag. There is no user setting here, and a null
        // flag counts as enabled.
        boolean visible = state == null || state.getMapPointSearchEnabled() == null
                || state.getMapPointSearchEnabled();
        searchResultsOverlay.setEnabled(visible);
        searchResultsOverlay.setClickable(true);
        searchResultsOverlay.setRefreshAllowed(true);
    }

    @Override
    public void onScroll(float progress) {
        applySwipeProgress(progress);
    }

    /**
     * Built the same way as the other overlays. It uses the camera manager and the camera-alerts
     * setting.
     */
    public void addTrafficCamerasOverlay() {
        trafficCamerasOverlay = new TrafficCamerasOverlay(mapFragment, getLoaderManager(), cameraManager,
                overlayExecutor, placesSearchManager);
        mapFragment.addOverlay(trafficCamerasOverlay);
        if (getActivity() instanceof TrafficCamerasOverlay.IOnTrafficCameraClickListener) {
            final TrafficCamerasOverlay.IOnTrafficCameraClickListener activityListener =
                    (TrafficCamerasOverlay.IOnTrafficCameraClickListener) getActivity();
            trafficCamerasOverlay.setOnCameraClickListener(new TrafficCamerasOverlay.IOnTrafficCameraClickListener() {
                @Override
                public boolean onTrafficCameraClicked(List<Camera> list, LatLng location) {
                    clearDroppedPin();
                    setPlaceDetailsVisible(false, true);
                    return activityListener.onTrafficCameraClicked(list, location);
                }
            });
        }
        MapState state = mapStateManager.getCurrentState();
        boolean visible = state == null || state.getCamerasOverlayEnabled() == null
                || state.getCamerasOverlayEnabled().booleanValue();
        trafficCamerasOverlay.setEnabled(visible && mapLayerSettings.isCameraAlertsEnabled());
    }

    @Override
    public void onMapLongClick(LatLng location) {
        dropPin(location);
    }

    /**
     * Combines the padding from the expand mode, the state's extra padding and the snackbar
     * adjustment. The camera moves to the stored position only when the mode is not NORTH_UP or
     * DIRECTION_UP, and then the mode is set. For example, collapsed padding 136/104 plus extra
     * bottom 300 gives bottom 404.
     */
    public final void applyMapState(MapState state) {
        // States can arrive before the child map exists, for example while search results cover
        // it. Such a state is applied later, when dispatchCurrentState runs.
        if (mapFragment == null) {
            return;
        }
        Rect padding = getMapPadding();
        if (state.getPadding() != null) {
            Rect extraPadding = state.getPadding();
            padding.left += extraPadding.left;
            padding.top += extraPadding.top;
            padding.right += extraPadding.right;
            padding.bottom += extraPadding.bottom;
        }
        // While item details are shown together with a snackbar, the bottom padding is reduced by
        // the snackbar's height.
        if (mapItemsDetailsShown && isSnackbarShowing()) {
            padding.bottom -= getSnackbarHeight();
        }
        mapFragment.setMapPadding(padding);
        if (state.getMapMode() != MapFragmentBase.MapMode.NORTH_UP
                && state.getMapMode() != MapFragmentBase.MapMode.DIRECTION_UP) {
            mapFragment.animateToLocation(state.getMapCenter(), state.getZoom(), state.getTilt(),
                    state.getBearing());
        }
        mapFragment.setMapMode(state.getMapMode());
    }

    @Override
    public void onMapItemSelected(LatLng location, int panelHeight, boolean skipMapUpdate) {
        if (skipMapUpdate) {
            return;
        }
        MapState state = new MapState();
        state.setMapCenter(mapFragment.getCameraPosition());
        state.setZoom(mapFragment.getCurrentZoomLevel());
        state.setTilt(null);
        state.setBearing(null);
        state.setExpandMode(expandState);
        mapStateManager.getCurrentState().merge(state);
        mapItemsDetailsShown = true;
        MapState detailsState = new MapState();
        detailsState.setPadding(new Rect(0, 0, 0, panelHeight));
        detailsState.setMapMode(MapFragmentBase.MapMode.DISABLED);
        detailsState.setMapCenter(location);
        detailsState.setExpandMode(MapState.MapExpandMode.PARTIAL);
        mapStateManager.pushState(detailsState);
    }

    /**
     * Creates a one-result pin at the long-pressed point, starts reverse geocoding for its title,
     * shows the details panel in a loading state, and centers the map on the pin with follow mode
     * off. Nothing happens before the search-results overlay exists.
     */
    public void dropPin(LatLng location) {
        if (searchResultsOverlay == null) {
            return;
        }
        SearchResult result = new SearchResult() {
            @Override
            public int getResultType() {
                return 0;
            }
        };
        result.setCoordinates(location);
        droppedPin = result;
        // Cancels any earlier lookup first, so only one lookup is outstanding under the tag and a
        // late reply cannot overwrite the new pin.
        requestRegistry.cancel("request_tag");
        requestRegistry.put("request_tag",
                searchManager.reverseGeocodeWithFallback(GeoUtils.latLngToGeoPoint(location),
                        new ISearchManager.ISearchResponseListener<LocationMatch>() {
            @Override
            public void onResult(List<LocationMatch> list) {
                // No match counts as a failure: a message is shown, and the pin and panel are
                // removed.
                if (list.isEmpty()) {
                    showMessage(jalteren.android.ui.R.string.search_results_none);
                    clearDroppedPin();
                    setPlaceDetailsVisible(false, true);
                    return;
                }
                // Only the first match is used for the pin's title and for the panel.
                LocationMatch match = list.get(0);
                droppedPin.setTitle(match.getLocationName());
                droppedPin.setLocationMatch(match);
                placeDetailsView.setLocationMatchGooglees(Collections.singletonList(match));
            }

            @Override
            public void onError(com.jalteren.sdk.Error error) {
                showMessage(jalteren.android.ui.R.string.search_results_error);
                clearDroppedPin();
                setPlaceDetailsVisible(false, true);
            }
        }, requestRegistry, "request_tag"));
        // The overlay is refreshed so its supplier picks up the new pin, and then the pin is
        // selected.
        searchResultsOverlay.refresh(true);
        searchResultsOverlay.selectResult(droppedPin);
        // A previous drop's event is sent before the new event replaces it, so each drop is
        // tracked once.
        trackPendingPinDrop();
        pinDropEvent = new PinDropEvent();
        placeDetailsView.setPendingPinDropEvent(pinDropEvent);
        placeDetailsView.setLoading(true);
        if (placesOverlay != null) {
            placesOverlay.resetSelectedPlaceMarker();
        }
        setPlaceDetailsVisible(true, true);
        // The live state is edited and then replaced, so the map re-centers on the pin and stops
        // following.
        MapState state = saveCurrentMapState();
        state.setMapCenter(location);
        state.setMapMode(MapFragmentBase.MapMode.DISABLED);
        mapStateManager.replaceState(state);
    }

    @Override
    public void onStateUpdated(MapState state) {
        LOGGER.debug("onMapStateChange: " + state);
        setMapClickable(state.getMapClickEnabled());
        if (state.getExpandMode() != null) {
            expandState = state.getExpandMode();
        }
        if (state.getIncidentsOverlayEnabled() != null && incidentsOverlay != null) {
            incidentsOverlay.setEnabled(state.getIncidentsOverlayEnabled());
        }
        if (state.getCamerasOverlayEnabled() != null && trafficCamerasOverlay != null) {
            trafficCamerasOverlay.setEnabled(state.getCamerasOverlayEnabled());
        }
        if (state.getDangerousSlowdownOverlayEnabled() != null && dangerousSlowdownsOverlay != null) {
            dangerousSlowdownsOverlay.setEnabled(state.getDangerousSlowdownOverlayEnabled());
        }
        if (state.getParkingLotOverlayEnabled() != null && parkingLotsOverlay != null) {
            parkingLotsOverlay.setEnabled(state.getParkingLotOverlayEnabled());
        }
        if (state.getGasStationsOverlayEnabled() != null && gasStationsOverlay != null) {
            gasStationsOverlay.setEnabled(state.getGasStationsOverlayEnabled());
        }
        if (placesOverlay != null) {
            if (state.getPlacesOverlayEnabled() != null) {
                placesOverlay.setEnabled(state.getPlacesOverlayEnabled());
            }
            if (state.getPlacesOverlayClickable() != null) {
                placesOverlay.setClickable(state.getPlacesOverlayClickable());
            }
        }
        if (state.getOnStreetParkingOverlayEnabled() != null && onStreetParkingOverlay != null) {
            onStreetParkingOverlay.setEnabled(state.getOnStreetParkingOverlayEnabled());
        }
        if (state.getMapPointSearchEnabled() != null && searchResultsOverlay != null) {
            searchResultsOverlay.setEnabled(state.getMapPointSearchEnabled());
        }
    }

    /**
     * Hides the panel unless a dropped pin owns it, since the place it shows may have changed, and
     * then reloads saved places.
     */
    public void refreshPlaces() {
        if (droppedPin == null) {
            setPlaceDetailsVisible(false, true);
        }
        if (placesOverlay != null) {
            placesOverlay.refresh(true);
        }
    }

    @Override
    public void onMapClick(LatLng location) {
        if (placeDetailsVisible) {
            clearDroppedPin();
            setPlaceDetailsVisible(false, true);
        } else {
            MapState.MapExpandMode nextState = expandState == MapState.MapExpandMode.COLLAPSED
                    ? MapState.MapExpandMode.PARTIAL : MapState.MapExpandMode.COLLAPSED;
            MapState state = saveCurrentMapState();
            state.setExpandMode(nextState);
            mapStateManager.replaceState(state);
        }
    }

    /**
     * Detaches the click, follow-me and interaction listeners from the child map.
     */
    public final void removeMapListeners() {
        if (mapFragment != null) {
            mapFragment.setOnMapClickListener(null);
            mapFragment.removeFollowMeListener(this);
            mapFragment.setMapInteractionListener(null);
        }
    }

    @Subscribe
    public void onCollapseEventReceived(EmptyCallback event) {
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(mapRoot);
        animator.translationY(getTranslation(mapRoot, expandState));
        animator.withLayer();
        animator.setInterpolator(INTERPOLATOR);
        animator.start();
        compassButtonInterceptor.setTranslationY(getTranslation(compassButtonInterceptor, expandState));
        zoomOutButton.animate().setInterpolator(INTERPOLATOR).translationX(getTranslation(zoomOutButton, expandState))
                .setStartDelay(0L).start();
        zoomInButton.animate().setInterpolator(INTERPOLATOR).translationX(getTranslation(zoomInButton, expandState))
                .setStartDelay(100L).start();
        reportIncidentButton.animate().setInterpolator(INTERPOLATOR)
                .translationX(getTranslation(reportIncidentButton, expandState)).setStartDelay(0L).start();
        followMeToggleView.animate().setInterpolator(INTERPOLATOR)
                .translationX(getTranslation(followMeToggleView, expandState)).setStartDelay(200L).start();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppComponentHolder.INSTANCE.main().inject(this);
        if (bundle != null) {
            // The expand mode is stored as an ordinal. If expandState was null at save time, the
            // key is absent and getInt returns 0, which selects the first constant.
            expandState = MapState.MapExpandMode.values()[bundle.getInt(STATE_EXPANDED)];
            mapStateManager = (MapStateManager) bundle.getParcelable(STATE_MANAGER);
            skipMapInit = bundle.getBoolean(STATE_SKIP_MAP_INIT);
            // These values are all read from the bundle that onSaveInstanceState wrote.
            viewTranslations = (HashMap<Integer, Float>) bundle.getSerializable(STATE_VIEW_TRANSLATIONS);
            refreshCountdownRemaining = bundle.getLong(STATE_MAP_REFRESH_DISABLED_COUNTDOWN);
        } else {
            mapStateManager = new MapStateManager();
        }
        mapStateManager.setListener(this);
        // A new or empty manager gets the default state, so getCurrentState is non-null from here
        // on.
        if (mapStateManager.getCurrentState() == null) {
            mapStateManager.pushState(getDefaultMapState());
        }
        // Runs after the default push, so an activity-provided state is merged into a state that
        // already exists.
        restoreMapStateFromActivity();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(jalteren.android.ui.R.layout.fragment_map, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        // The listener is cleared before the hand-off, so saving causes no callbacks. The activity
        // keeps the state for the next instance.
        if (mapStateManager != null) {
            mapStateManager.setListener(null);
            saveMapStateToActivity();
        }
        trackPendingPinDrop();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        requestRegistry.cancelAll();
        handler.removeCallbacksAndMessages(null);
        handler = null;
        for (Runnable runnable : overlayExecutor.shutdownNow()) {
            if (runnable instanceof ICancellable) {
                ((ICancellable) runnable).cancel();
            }
        }
        overlayExecutor = null;
        if (mapFragment != null) {
            mapFragment.removeAllOverlays();
        }
        idlingResource.idle();
        removeMapListeners();
        unbinder.unbind();
        super.onDestroyView();
    }

    @Subscribe
    public void onDisplayCameraStatusChanged(EnabledFlag event) {
        if (trafficCamerasOverlay != null) {
            boolean enabled = event.getEnabled();
            trafficCamerasOverlay.updateOverlay(enabled ? null : Collections.emptyList());
            trafficCamerasOverlay.setEnabled(enabled);
            trafficCamerasOverlay.refresh(true);
            Float zoomLevel = getCurrentZoomLevel();
            if (enabled && zoomLevel != null && !cameraManager.showCameras(zoomLevel)) {
                showMapItemsNotVisibleHint();
            }
        }
    }

    /**
     * Works like the camera handler, with the slowdowns overlay and its manager's zoom rule.
     */
    @Subscribe
    public void onDisplayDangerousSlowdownStatusChanged(VisibleFlag event) {
        if (dangerousSlowdownsOverlay != null) {
            boolean enabled = event.getVisible();
            dangerousSlowdownsOverlay.updateOverlay(enabled ? null : Collections.emptyList());
            dangerousSlowdownsOverlay.setEnabled(enabled);
            dangerousSlowdownsOverlay.refresh(true);
            Float zoomLevel = getCurrentZoomLevel();
            if (enabled && zoomLevel != null && !dangerousSlowdownsManager.showDangerousSlowdowns(zoomLevel)) {
                showMapItemsNotVisibleHint();
            }
        }
    }

    @Subscribe
    public void onDisplayGasStationEnabled(ActiveFlag event) {
        if (gasStationsOverlay != null) {
            boolean enabled = event.getActive();
            gasStationsOverlay.updateOverlay(Collections.emptyList());
            gasStationsOverlay.setEnabled(enabled);
            gasStationsOverlay.refresh(true);
            Float zoomLevel = getCurrentZoomLevel();
            if (enabled && zoomLevel != null && !gasStationManager.showGasStations(zoomLevel)) {
                showMapItemsNotVisibleHint();
            }
        }
    }

    @Subscribe
    public void onDisplayIncidentTypeChanged(CountHolder event) {
        int incidentType = event.getCount();
        if (incidentsOverlay != null) {
            boolean enabled = incidentType != 0;
            incidentsOverlay.updateOverlay(enabled ? null : Collections.emptyList());
            incidentsOverlay.setAllowedIncidentType(incidentType);
            incidentsOverlay.setEnabled(enabled);
            incidentsOverlay.refresh(true);
            Float zoomLevel = getCurrentZoomLevel();
            if (enabled && zoomLevel != null && !incidentsManager.showIncidents(zoomLevel)) {
                showMapItemsNotVisibleHint();
            }
        }
    }

    @Subscribe
    public void onDisplayParkingEnabled(SelectedFlag event) {
        if (parkingLotsOverlay != null) {
            boolean enabled = event.getSelected();
            parkingLotsOverlay.updateOverlay(enabled ? null : Collections.emptyList());
            parkingLotsOverlay.setEnabled(enabled);
            parkingLotsOverlay.refresh(true);
            Float zoomLevel = getCurrentZoomLevel();
            if (enabled && zoomLevel != null && !parkingVisibilityRules.shouldShowParkingLots(zoomLevel)) {
                showMapItemsNotVisibleHint();
            }
        }
        if (onStreetParkingOverlay != null) {
            boolean enabled = event.getSelected();
            onStreetParkingOverlay.updateOverlay(enabled ? null : Collections.emptyList());
            onStreetParkingOverlay.setEnabled(enabled);
            onStreetParkingOverlay.refresh(true);
            Float zoomLevel = getCurrentZoomLevel();
            if (enabled && zoomLevel != null && !parkingVisibilityRules.isInZoomRange(zoomLevel)) {
                showMapItemsNotVisibleHint();
            }
        }
    }

    @Subscribe
    public void onDisplayPlacesEnabled(ExpandedFlag event) {
        if (placesOverlay != null) {
            boolean enabled = event.getExpanded();
            placesOverlay.updateOverlay(enabled ? null : Collections.emptyList());
            placesOverlay.setEnabled(enabled);
            placesOverlay.refresh(true);
            Float zoomLevel = getCurrentZoomLevel();
            if (enabled && zoomLevel != null && !placesManager.showPlaces(zoomLevel)) {
                showMapItemsNotVisibleHint();
            }
        }
    }

    @Subscribe
    public void onExpandEventReceived(MapStateHolder event) {
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(mapRoot);
        animator.setInterpolator(INTERPOLATOR);
        animator.translationY(getTranslation(mapRoot, expandState));
        animator.withLayer();
        animator.start();
        compassButtonInterceptor.setTranslationY(getTranslation(compassButtonInterceptor, expandState));
        followMeToggleView.animate().setInterpolator(INTERPOLATOR)
                .translationX(getTranslation(followMeToggleView, expandState)).setStartDelay(0L).start();
        zoomInButton.animate().setInterpolator(INTERPOLATOR).translationX(getTranslation(zoomInButton, expandState))
                .setStartDelay(100L).start();
        zoomOutButton.animate().setInterpolator(INTERPOLATOR).translationX(getTranslation(zoomOutButton, expandState))
                .setStartDelay(200L).start();
        reportIncidentButton.animate().setInterpolator(INTERPOLATOR)
                .translationX(getTranslation(reportIncidentButton, expandState)).setStartDelay(200L).start();
    }

    @Override
    public void onFollowMeChanged(MapFragmentBase.MapMode mode) {
        LOGGER.debug("FollowMe mode has changed to: " + mode);
        compassButtonInterceptor.setVisibility(mapFragment.getMapMode() == MapFragmentBase.MapMode.DIRECTION_UP
                ? View.VISIBLE : View.INVISIBLE);
        followMeToggleView.setMode(getNextFollowMeMode(mode));
        MapState state = mapStateManager.getCurrentState();
        if (state != null) {
            state.setMapMode(mode);
        }
    }

    @OnClick(2131296564)
    public void onFollowMeClicked(MapModeButton button) {
        MapFragmentBase.MapMode mode;
        switch (button.getMode()) {
            case DIRECTION_UP:
                mode = MapFragmentBase.MapMode.DIRECTION_UP;
                break;
            case FOLLOW_ME:
                mode = MapFragmentBase.MapMode.NORTH_UP;
                break;
            case MAX_ROUTE:
                mode = MapFragmentBase.MapMode.MAXIMIZE_ROUTE;
                break;
            default:
                mode = MapFragmentBase.MapMode.DISABLED;
                break;
        }
        switchMapMode(mode);
    }

    @Subscribe
    public void onIncidentRefreshRequested(IncidentRefreshRequestedEvent event) {
        if (mapFragment == null) {
            return;
        }
        if (incidentsOverlay != null) {
            incidentsOverlay.refresh(true);
        }
    }

    @Subscribe
    public void onIncidentStateChanged(IncidentStateChange event) {
        if (mapFragment == null) {
            return;
        }
        switch (event.getState()) {
            case Pending:
                if (incidentsOverlay != null) {
                    incidentsOverlay.refresh(true);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onMapItemsDetailsHiddenReceived(OptionalFlag event) {
        onVisibilityChanged(event.getFlag());
    }

    @Subscribe
    public void onMapItemsDetailsShowReceived(PlaceMarker event) {
        onMapItemSelected(event.getLocation(), event.getPriority(), event.getPrimary());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapState state = mapStateManager.getCurrentState();
        if (state != null) {
            mapFragment.animateToLocation(state.getMapCenter(), state.getZoom(), state.getTilt(),
                    state.getBearing());
        }
        mapFragment.refreshOverlays(isOverlaysRefreshEnabled());
        idlingResource.idle();
    }

    @Override
    public void onPause() {
        bus.unregister(this);
        clearDroppedPin();
        setPlaceDetailsVisible(false, false);
        if (refreshCountDownTimer != null) {
            refreshCountDownTimer.cancel();
            refreshCountDownTimer = null;
        }
        super.onPause();
    }

    @Override
    public boolean onPlaceClicked(List<SavedLocation> list, LatLng location) {
        placeDetailsView.setPlaces(list);
        clearDroppedPin();
        setPlaceDetailsVisible(true, true);
        MapState state = saveCurrentMapState();
        state.setMapCenter(location);
        state.setMapMode(MapFragmentBase.MapMode.DISABLED);
        mapStateManager.replaceState(state);
        return true;
    }

    @Subscribe
    public void onPlaceDeletedEvent(PlaceDeletedEvent event) {
        refreshPlaces();
    }

    @Subscribe
    public void onPlaceEditEvent(PlaceEditEvent event) {
        refreshPlaces();
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = supportFragmentManager.findFragmentByTag("_place_details_fragment");
        if (fragment != null && fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismiss();
        }
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        PlaceDetailsFragment.newInstance(event.getPlace()).show(transaction, "_place_details_fragment");
    }

    @Subscribe
    public void onPlaceSavedEvent(FlaggedLocation event) {
        refreshPlaces();
    }

    @OnClick(2131296820)
    public void onReportIncident(View view) {
        int[] location = {-1, -1};
        view.getLocationInWindow(location);
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        int centerX = location[0] - frame.left + view.getWidth() / 2;
        int centerY = location[1] - frame.top + view.getHeight() / 2;
        bus.post(new Size(centerX, centerY));
    }

    @Override
    public void onResume() {
        super.onResume();
        bus.register(this);
        if (refreshCountdownRemaining != Long.MIN_VALUE) {
            startRefreshCountdown(refreshCountdownRemaining);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        saveCurrentMapState();
        if (expandState != null) {
            bundle.putInt(STATE_EXPANDED, expandState.ordinal());
        }
        bundle.putSerializable(STATE_VIEW_TRANSLATIONS, viewTranslations);
        bundle.putParcelable(STATE_MANAGER, mapStateManager);
        bundle.putBoolean(STATE_SKIP_MAP_INIT, skipMapInit);
        bundle.putLong(STATE_MAP_REFRESH_DISABLED_COUNTDOWN, refreshCountdownRemaining);
    }

    @Subscribe
    public void onSearchResultFragmentVisible(SearchResultsFragment.ResultsVisibilityEvent event) {
        if (event.isVisible()) {
            if (!skipMapInit) {
                // The map fragment is removed while search results cover it
                mapFragment.removeAllOverlays();
                removeMapListeners();
                clearDroppedPin();
                setPlaceDetailsVisible(false, false);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.remove(mapFragment);
                transaction.commit();
            }
        } else {
            // Here the map fragment is set up before the controls, while onViewCreated sets up the
            // controls first. Both orders work because setupControls reads mapFragment only in its
            // later pre-draw callback.
            setupMapFragment();
            setupControls();
            addOverlays();
            mapStateManager.dispatchCurrentState();
        }
        skipMapInit = event.isVisible();
    }

    @Subscribe
    public void onSegmentTypeSwitched(SegmentTypeSwitchedEvent event) {
        mapFragment.setTrafficTilesSegmentType(mapLayerSettings.isSpeedTilesEnabled()
                ? TileManager.TileOptions.ROAD_TYPE_SPEED
                : TileManager.TileOptions.ROAD_TYPE_CONGECTION);
    }

    @Override
    public void onSnackbarDismiss(com.nispok.snackbar.Snackbar snackbar) {
        super.onSnackbarDismiss(snackbar);
        onSnackbarVisibilityChanged(false, true);
    }

    @Override
    public void onSnackbarShow(com.nispok.snackbar.Snackbar snackbar) {
        super.onSnackbarShow(snackbar);
        onSnackbarVisibilityChanged(true, true);
    }

    @Override
    public void onUserDoubleTap() {
        switchMapMode(MapFragmentBase.MapMode.DISABLED);
    }

    @Override
    public void onUserPan() {
        switchMapMode(MapFragmentBase.MapMode.DISABLED);
    }

    @Subscribe
    public void onUserPlacesInvalidated(CacheResetEvent event) {
        refreshPlaces();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        overlayExecutor = Executors.newCachedThreadPool(new GroupNamingThreadFactory("MapOverlay", 4));
        handler = new Handler();
        if (!skipMapInit) {
            setupControls();
            setupMapFragment();
            addOverlays();
        }
        if (mapStateManager.getCurrentState() != null) {
            // The button offers the next mode from the restored state, not the default.
            followMeToggleView.setMode(getNextFollowMeMode(mapStateManager.getCurrentState().getMapMode()));
        }
        // The panel starts hidden with its flag false, so the first setPlaceDetailsVisible(true)
        // does its translation.
        placeDetailsView.setVisibility(View.INVISIBLE);
        placeDetailsVisible = false;
        refreshPlaces();
    }

    @Subscribe
    public void onZenModeVisibilityEventReceived(LoadedFlag event) {
        if (event.getLoaded()) {
            MapState state = new MapState();
            state.setMapCenter(mapFragment.getCameraPosition());
            state.setZoom(mapFragment.getCurrentZoomLevel());
            state.setTilt(null);
            state.setBearing(null);
            state.setExpandMode(expandState);
            mapStateManager.getCurrentState().merge(state);
            MapState collapsedState = new MapState();
            collapsedState.setExpandMode(MapState.MapExpandMode.COLLAPSED);
            mapStateManager.pushState(collapsedState);
        } else {
            mapStateManager.popState();
        }
    }

    @OnClick(2131297097)
    public void onZoomIn() {
        MapState state = mapStateManager.getCurrentState();
        MapFragmentBase.MapMode mode = state != null ? state.getMapMode() : null;
        if (mode != MapFragmentBase.MapMode.NORTH_UP && mode != MapFragmentBase.MapMode.DIRECTION_UP) {
            switchMapMode(MapFragmentBase.MapMode.DISABLED);
        }
        zoomInButton.post(new Runnable() {
            @Override
            public void run() {
                if (mapFragment != null) {
                    mapFragment.zoomIn();
                }
            }
        });
    }

    @OnClick(2131297098)
    public void onZoomOut() {
        MapState state = mapStateManager.getCurrentState();
        MapFragmentBase.MapMode mode = state != null ? state.getMapMode() : null;
        if (mode != MapFragmentBase.MapMode.NORTH_UP && mode != MapFragmentBase.MapMode.DIRECTION_UP) {
            switchMapMode(MapFragmentBase.MapMode.DISABLED);
        }
        zoomOutButton.post(new Runnable() {
            @Override
            public void run() {
                if (mapFragment != null) {
                    mapFragment.zoomOut();
                }
            }
        });
    }

    @Override
    public void onMapRefreshRequested() {
        // Manual refreshes are ignored while the cooldown countdown is running
        if (refreshCountDownTimer == null && !isFragmentInactive()) {
            if (incidentsOverlay != null) {
                incidentsOverlay.refresh(true);
            }
            mapFragment.refreshTrafficTiles();
            startRefreshCountdown(MAP_REFRESH_COOLDOWN);
        }
    }

    /**
     * Cancels the pin's lookup, removes the pin from the overlay, and sends its pending analytics
     * event. It does nothing before the search-results overlay exists.
     */
    public final void clearDroppedPin() {
        if (searchResultsOverlay == null) {
            return;
        }
        requestRegistry.cancel("request_tag");
        droppedPin = null;
        searchResultsOverlay.refresh(true);
        trackPendingPinDrop();
    }

    /**
     * Returns the translation of the given view for the given expand state.
     */
    public final float getTranslation(View view, MapState.MapExpandMode state) {
        if (view == mapRoot) {
            return state == MapState.MapExpandMode.COLLAPSED ? rowHeight : 0.0F;
        }
        if (view == rightSideContainer || view == leftSideContainer) {
            float translation = 0.0F;
            if (isSnackbarShowing()) {
                translation = -getSnackbarHeight();
            }
            if (state != MapState.MapExpandMode.COLLAPSED) {
                return translation;
            }
            return -insets.bottom;
        }
        if (view == placeDetailsView) {
            float translation = 0.0F;
            if (isSnackbarShowing()) {
                translation = -getSnackbarHeight();
            }
            if (state != MapState.MapExpandMode.COLLAPSED) {
                return translation + placeDetailsView.getHeight();
            }
            return -insets.bottom + placeDetailsView.getHeight();
        }
        if (view == zoomInButton || view == zoomOutButton || view == followMeToggleView) {
            return state == MapState.MapExpandMode.FULL ? rightSideContainer.getWidth() : 0.0F;
        }
        if (view == reportIncidentButton) {
            return state == MapState.MapExpandMode.FULL ? -leftSideContainer.getWidth() : 0.0F;
        }
        if (view == compassButtonInterceptor && state == MapState.MapExpandMode.COLLAPSED) {
            return rowHeight * rowCount + insets.top;
        }
        return 0.0F;
    }

    /**
     * The activity's state is merged into the current one and replaces the top of the stack. When
     * the stack is empty, the activity's state is used as it is.
     */
    public final void restoreMapStateFromActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MapStateHost) {
            MapState state = ((MapStateHost) activity).provideMapState(this);
            if (state != null) {
                MapState currentState = mapStateManager.getCurrentState();
                if (currentState != null) {
                    currentState.merge(state);
                    state = currentState;
                }
                mapStateManager.replaceTopState(state);
            }
        }
    }

    /**
     * Gives the current state to the host activity, so a later instance can restore it in
     * onCreate.
     */
    public final void saveMapStateToActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MapStateHost) {
            ((MapStateHost) activity).saveMapState(mapStateManager.getCurrentState());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mapFragment != null) {
            mapFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    /**
     * Only a real change is applied. Leaving a mode other than DISABLED records it, so NORTH_UP
     * followed by a pan leaves lastFollowMode at NORTH_UP and the button then offers FOLLOW_ME.
     */
    public void switchMapMode(MapFragmentBase.MapMode mode) {
        MapState state = saveCurrentMapState();
        MapFragmentBase.MapMode currentMode = state.getMapMode();
        if (mode != currentMode) {
            if (currentMode != MapFragmentBase.MapMode.DISABLED) {
                lastFollowMode = currentMode;
            }
            state.setMapMode(mode);
            mapStateManager.replaceState(state);
        }
    }

    /**
     * Showing the panel adds its height to the state's bottom padding and lifts the controls and
     * panel by that height. Hiding it reverses both and clears the place marker. For example, a
     * 300 px panel gives padding +300 and a translation of -300.
     */
    public void setPlaceDetailsVisible(boolean visible, boolean animate) {
        if (visible != placeDetailsVisible) {
            placeDetailsVisible = visible;
            int height = placeDetailsView.getHeight();
            MapState state = saveCurrentMapState();
            Rect padding = state.getPadding();
            if (visible) {
                placeDetailsView.setVisibility(View.VISIBLE);
                padding.bottom += height;
                translateSideContainers(-height, animate);
                translatePlaceDetails(-height, animate);
            } else {
                padding.bottom -= height;
                translateSideContainers(height, animate);
                translatePlaceDetails(height, animate);
                if (placesOverlay != null) {
                    placesOverlay.resetSelectedPlaceMarker();
                }
            }
            mapStateManager.replaceState(state);
        }
    }

    /**
     * Adds the snackbar height to the bottom inset, or takes it off, so getMapPadding includes it.
     * The controls move by the same amount, and the state is re-applied for the new padding.
     */
    public void onSnackbarVisibilityChanged(boolean shown, boolean animate) {
        if (isFragmentInactive()) {
            return;
        }
        int snackbarHeight = getSnackbarHeight();
        if (shown) {
            insets.bottom += snackbarHeight;
            translateSideContainers(-snackbarHeight, animate);
            translatePlaceDetails(-snackbarHeight, animate);
        } else {
            insets.bottom -= snackbarHeight;
            translateSideContainers(snackbarHeight, animate);
            translatePlaceDetails(snackbarHeight, animate);
        }
        mapStateManager.replaceState(saveCurrentMapState());
    }

    /**
     * Returns the translation it was given, so the call can wrap an expression. A null view is not
     * cached.
     */
    public final float saveTranslation(View view, float translation) {
        if (view == null) {
            return translation;
        }
        viewTranslations.put(view.getId(), translation);
        return translation;
    }

    /**
     * Debounces the hint: each call cancels the pending post and posts again, so several toggles
     * within a second show one hint.
     */
    public final void showMapItemsNotVisibleHint() {
        if (handler == null) {
            return;
        }
        handler.removeCallbacks(mapItemsHintRunnable);
        handler.postDelayed(mapItemsHintRunnable, MAP_ITEMS_HINT_DELAY);
    }

    /**
     * Only one timer runs at a time. Each tick, at one-second steps, records the time left for
     * saving and resuming, and finishing clears both the timer and the stored time.
     */
    public final void startRefreshCountdown(long duration) {
        if (refreshCountDownTimer != null) {
            refreshCountDownTimer.cancel();
        }
        refreshCountDownTimer = new CountDownTimer(duration, TimeUnit.SECONDS.toMillis(1L)) {
            @Override
            public void onFinish() {
                refreshCountDownTimer = null;
                refreshCountdownRemaining = Long.MIN_VALUE;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                refreshCountdownRemaining = millisUntilFinished;
            }
        };
        refreshCountDownTimer.start();
    }

    /**
     * Interpolates the map and control translations between the current and the previous expand state.
     */
    public final void applySwipeProgress(float progress) {
        // Progress 0 gives the current expand mode's positions and 1 gives those of the state
        // beneath the top. For example, for mapRoot going from COLLAPSED (56) to PARTIAL (0),
        // progress 0.25 gives 42. With one state, both ends are the same, so nothing moves.
        MapState.MapExpandMode previousState = expandState;
        if (mapStateManager != null && mapStateManager.getStateCount() > 1) {
            previousState = mapStateManager.getStateAt(mapStateManager.getStateCount() - 2).getExpandMode();
        }
        mapRoot.setTranslationY(lerp(getTranslation(mapRoot, expandState),
                getTranslation(mapRoot, previousState), progress));
        rightSideContainer.setTranslationY(lerp(getTranslation(rightSideContainer, expandState),
                getTranslation(rightSideContainer, previousState), progress));
        leftSideContainer.setTranslationY(lerp(getTranslation(leftSideContainer, expandState),
                getTranslation(leftSideContainer, previousState), progress));
        zoomInButton.setTranslationX(lerp(getTranslation(zoomInButton, expandState),
                getTranslation(zoomInButton, previousState), progress));
        zoomOutButton.setTranslationX(lerp(getTranslation(zoomOutButton, expandState),
                getTranslation(zoomOutButton, previousState), progress));
        followMeToggleView.setTranslationX(lerp(getTranslation(followMeToggleView, expandState),
                getTranslation(followMeToggleView, previousState), progress));
        reportIncidentButton.setTranslationX(lerp(getTranslation(reportIncidentButton, expandState),
                getTranslation(reportIncidentButton, previousState), progress));
    }

    public void onSwipeStarted() {}

    /**
     * Hook returning true. Its value is passed both to setOverlaysRefreshEnabled and to
     * refreshOverlays.
     */
    public boolean isOverlaysRefreshEnabled() {
        return true;
    }

    /**
     * Linear interpolation: from 56 to 0 at fraction 0.25 gives 56 + (0 - 56) × 0.25 = 42.
     */
    public final float lerp(float from, float to, float fraction) {
        return from + (to - from) * fraction;
    }

    @Override
    public void onReset() {}

    @Override
    public void onDismiss() {}

    /**
     * Search-result marker taps are reported as handled without further action. The pin's panel is
     * already open from dropPin.
     */
    @Override
    public boolean onMarkerClick(List<SearchResult> list, LatLng location) {
        return true;
    }

    /**
     * An activity implements this to keep map state across fragment instances: provideMapState is
     * read in onCreate and saveMapState is called in onDestroy.
     */
    public interface MapStateHost {
        MapState provideMapState(MapHostFragment fragment);

        void saveMapState(MapState state);
    }
}
