/*
 * Runs the turn-by-turn screen. It reads a route id and destination details from intent extras or
 * saved state and resolves the route through the route cache. Once the map surface exists, it
 * creates the navigator, starts alert guidance and looks up parking near the destination.
 * Location, activity-recognition and event-bus callbacks feed the positioner, auto-start
 * navigation, and swap the active route when alerts report better or updated routes, or when the
 * user routes to or away from a parking lot. Route and parking requests are keyed in a shared
 * cancellable registry, so a new request replaces a running one of the same kind, while an idling
 * counter stays raised until pending work ends. The route bar switches between following the route
 * in 3D and a 2D overview that refits itself every five seconds.
 */
package com.jalteren.android.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.jalteren.android.app.account.screens.AccountSignInScreen;
import com.jalteren.android.app.activityrecognition.ActivityRecognitionSource;
import com.jalteren.android.app.analytics.events.MapIssueReportEvent;
import com.jalteren.android.app.parking.ParkingInfoViewModel;
import com.jalteren.android.app.permissions.PermissionsRevokedException;
import com.jalteren.android.app.routes.JalterenRoute;
import com.jalteren.android.app.ui.error.ErrorEntity;
import com.jalteren.android.app.ui.fragments.BetterRouteAvailableFragment;
import com.jalteren.android.app.ui.fragments.DSOnRouteFragment;
import com.jalteren.android.app.ui.fragments.IncidentOnRouteFragment;
import com.jalteren.android.app.ui.fragments.LeaderboardFrueFragment;
import com.jalteren.android.app.ui.fragments.NavigationReportIncidentFragment;
import com.jalteren.android.app.ui.fragments.ReportIncidentFragment;
import com.jalteren.android.app.ui.map.MapState;
import com.jalteren.android.app.ui.view.DirectionsBar;
import com.jalteren.android.app.ui.view.TbtRouteBar;
import com.jalteren.sdk.Error;
import com.jalteren.sdk.IncidentsManager;
import com.jalteren.sdk.ParkingManager;
import com.jalteren.sdk.RouteManager;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.ParkingInfo;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.model.SavedLocation;
import com.jalteren.sdk.model.SavedTrip;
import com.jalteren.sdk.tools.edust.ClientEvents;
import com.jalteren.sdk.tools.edust.UserInteractionEvent;
import com.jalteren.sdk.tools.leaderboard.LeaderboardService;
import com.jalteren.sdk.ui.location.LocationSource;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.ui.util.Intents;
import com.jalteren.sdk.ui.util.ZoomToRoute;
import com.jalteren.sdk.ui.widget.FloatingActionButton;
import com.jalteren.sdk.utils.Flags;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKBoundingBox;
import com.zentatec.ngx.map.SKCoordinateRegion;
import com.zentatec.ngx.map.SKMapSettings;
import com.zentatec.ngx.map.SKMapViewHolder;
import com.zentatec.ngx.map.SKMapViewStyle;
import com.zentatec.ngx.navigation.SKNavigationState;
import com.zentatec.ngx.positioner.SKPosition;
import com.zentatec.ngx.positioner.SKPositionerManager;
import com.zentatec.ngx.routing.SKRouteInfo;
import com.zentatec.ngx.routing.SKRouteListener;
import app.account.AccountSignInEvent;
import app.account.ui.ToggleState;
import app.analytics.AnalyticsScreen;
import app.analytics.CompositeAnalyticsTracker;
import app.analytics.settings.SoundSetting;
import app.di.AppComponentHolder;
import app.model.CodeHolder;
import app.model.EmptyEvent;
import app.model.RouteHolder;
import app.model.RouteSettings;
import app.incidents.IncidentReportRequest;
import app.incidents.LocalIncidentsManager;
import app.map.navigation.MapInitializer;
import app.map.navigation.NavigationListener;
import app.map.navigation.ParkingAnnotationManager;
import app.map.navigation.RouteNavigator;
import app.feedback2.FeedbackManager;
import app.parking.ParkingDetailsHolder;
import app.parking.ParkingIgnoredEvent;
import app.parking.ParkingInfoCache;
import app.parking.ParkingListHolder;
import app.parking.ParkingRemovedEvent;
import app.parking.ParkingSelectionCancelledEvent;
import app.routes.remote.RouteCache;
import app.routes.remote.RouteListener;
import app.route.alert.AlternateRoutesEvent;
import app.route.alert.DangerousSlowdownList;
import app.route.alert.DestinationReachedEvent;
import app.route.alert.IncidentList;
import app.route.alert.OffRouteEvent;
import app.route.alert.ParkingAlertEvent;
import app.route.alert.RouteAlertController;
import app.route.alert.RouteStatusEvent;
import app.route.alert.RoutesUpdatedEvent;
import app.leaderboard.ShareContactFragment;
import app.leaderboard.ShareEtaBuilder;
import app.feedback.ZentatecRouteEvent;
import app.theme.DayNightFragment;
import app.error.ErrorTypeHolder;
import app.ui.injection.AutoParkDetailsFragment;
import app.ui.settings.MapPreferences;
import app.ui.settings.SearchQueryEvent;
import app.util.CancellableRegistry;
import app.util.RoutingUtils;
import app.util.LocationUtils;
import app.util.RefCounter;

import androidx.fragment.app.FragmentTransaction;

import com.squareup.otto.Subscribe;

import jalteren.android.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

public class NavigationActivity extends ZentatecMapActivity implements TbtRouteBar.TbtRouteBarInteractionListener,
                                                                       RouteAlertController.ErrorListener,
                                                                       LocationSource.ILocationListener,
                                                                       ActivityRecognitionSource.ActivityChangeListener,
                                                                       NavigationListener {
    /**
     * Extra and saved-state keys are prefixed with the fully qualified class name, so they cannot
     * collide with keys that other components put into the same intent or bundle.
     */
    public static final String ROUTE_ID_EXTRA = NavigationActivity.class.getName() + ".routeId";
    public static final String TRIP_EXTRA = NavigationActivity.class.getName() + ".trip";
    public static final String LOCATION_EXTRA = NavigationActivity.class.getName() + ".location";
    public static final String ROUTE_TYPE_EXTRA = NavigationActivity.class.getName() + ".route_type";
    public static final String ROUTE_CRITERIA_EXTRA = NavigationActivity.class.getName() + ".route_criteria";
    public static final String NAME_EXTRA = NavigationActivity.class.getName() + ".name";
    public static final String PARKING_EXTRA = NavigationActivity.class.getName() + ".parking";
    public static final String DESTINATION_EXTRA = NavigationActivity.class.getName() + ".destination";
    /**
     * One second, passed to the location source in onResume as the high-accuracy update interval.
     */
    public static final long LOCATION_INTERVAL_MS = TimeUnit.SECONDS.toMillis(1);

    /**
     * Launches navigation toward a saved location; getDestinationPoint later prefers this
     * location's point over the cached route's own destination unless a destination extra was also
     * given.
     */
    public static void startWithSavedLocation(Context context, String routeId, SavedLocation savedLocation,
                                              String routeName, ParkingInfoViewModel parking) {
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra(ROUTE_ID_EXTRA, routeId);
        intent.putExtra(LOCATION_EXTRA, savedLocation);
        intent.putExtra(NAME_EXTRA, routeName);
        intent.putExtra(PARKING_EXTRA, parking);
        context.startActivity(intent);
    }

    /**
     * Launches navigation toward a bare point; the destination extra is read straight into
     * destinationPoint by restoreState, so it wins over every other destination source.
     */
    public static void startWithDestination(Context context, String routeId, String routeName, GeoPoint destination,
                                            ParkingInfoViewModel parking) {
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra(ROUTE_ID_EXTRA, routeId);
        intent.putExtra(NAME_EXTRA, routeName);
        intent.putExtra(DESTINATION_EXTRA, destination);
        intent.putExtra(PARKING_EXTRA, parking);
        context.startActivity(intent);
    }

    @Inject
    @Named("remote")
    public MapPreferences remotePreferences;
    @Inject
    public RouteCache routeService;
    @Inject
    public dagger.Lazy<LocalIncidentsManager> incidentsManager;
    @Inject
    public CancellableRegistry pendingTasks;
    @Inject
    public LeaderboardService leaderboardService;
    @BindView(R.id.tbt_route_bar)
    TbtRouteBar tbtRouteBar;
    @BindView(R.id.directions_bar)
    DirectionsBar directionsBar;
    @BindView(R.id.directions_bar_container)
    View directionsBarContainer;
    @BindView(R.id.right_side_control_container)
    View zoomControlsContainer;
    @BindView(R.id.left_side_control_container)
    View leftSideContainer;
    @BindView(R.id.volume)
    FloatingActionButton volumeButton;
    @BindView(R.id.tbt_parking)
    FloatingActionButton parkingButton;
    @BindView(R.id.zentatec_copyright)
    TextView zentatecCopyright;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Shared location provider; this activity registers in onResume and unregisters in onPause, so
     * fixes arrive only while the screen is in the foreground.
     */
    private LocationSource locationSource;
    /**
     * Created in onSurfaceCreated, not in onCreate, so every lifecycle or event method that
     * reaches it before the map surface exists must tolerate null.
     */
    private RouteNavigator navigationController;
    /**
     * Alert controller for the current route; rebuilt by startRouteGuidance and set to null for a
     * moment while a parking reroute swaps routes.
     */
    private RouteAlertController routeGuidance;
    /**
     * Memoized active route, filled lazily from the route cache by getActiveRoute and replaced by
     * selectRoute and the parking reroute callbacks.
     */
    private JalterenRoute currentRoute;
    /**
     * Latest progress event; its point is the anchor from which the overview refits the rest of
     * the route.
     */
    private RouteStatusEvent routeProgress;
    private String routeName;
    private SavedTrip savedTrip;
    private RouteManager.RouteType routeType;
    private int routeCriteria;
    private SavedLocation savedLocation;
    private String routeId;
    /**
     * True while a reroute to or away from a parking lot is in flight; onRoutingCompleted checks
     * it so it does not start its own route request under the same registry key, which would
     * cancel the parking reroute.
     */
    private boolean routingPending;
    /**
     * Ids of the last incident, slowdown and better route shown, so the same alert is not popped
     * up twice in a row when repeated events carry it again.
     */
    private long lastIncidentId;
    private String lastSlowdownId;
    private String lastBetterRouteId;

    @Inject
    @Named("ReferencedCappuccinoIdlingResource")
    public RefCounter idlingResource;

    /**
     * Any mode other than COLLAPSED counts as expanded, so with this PARTIAL default setupToolbar
     * shifts the toolbar and directions bar up.
     */
    private MapState.MapExpandMode mapState = MapState.MapExpandMode.PARTIAL;
    /**
     * Zoom saved before leaving follow mode and restored by apply3DMapMode when returning to it.
     */
    private float mapZoomLevel;
    @Inject
    public FeedbackManager feedbackManager;
    /**
     * Report code waiting for the screenshot requested in onReportWrongRouteClick; consumed and
     * cleared in onScreenshotReady.
     */
    private CodeHolder pendingReport;
    private SKRouteInfo zentatecRouteInfo;
    private GeoPoint destinationPoint;

    /**
     * Keeps the 2D overview current: each run refits the map to the remaining route from the
     * latest progress point and schedules itself again after 5000 ms. It stops rescheduling on its
     * own when no progress has arrived yet, and it is removed when follow mode, the parking map or
     * onDestroy takes over.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (NavigationActivity.this.routeProgress == null) {
                return;
            }

            fitRouteToPoint(NavigationActivity.this.routeProgress.getPoint(), false);
            NavigationActivity.this.mapSurfaceView.postDelayed(this, 5000);
        }
    };
    private ParkingInfoViewModel parkingViewModel;
    private ParkingAnnotationManager parkingController;
    @Inject
    public ParkingInfoCache parkingService;
    private ActivityRecognitionSource activityRecognitionSource;

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Restores follow mode: 3D display, route-aligned heading and position following, then
     * animates to the current GPS position at the zoom saved in mapZoomLevel, so the user returns
     * to the scale they left.
     */
    private void apply3DMapMode() {
        mapSurfaceView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_3D);
        mapSurfaceView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.ROUTE);
        mapSurfaceView.getMapSettings().setFollowPositions(true);
        mapSurfaceView.changeMapVisibleRegion(
                new SKCoordinateRegion(SKPositionerManager.getInstance().getCurrentGPSPosition(true).getCoordinate(), mapZoomLevel),
                true);
    }

    /**
     * Fetches parking around the destination only to reveal the parking button when data exists;
     * errors keep the button as it was. A running fetch is cancelled and replaced without raising
     * the idling count again, so one outstanding increment is balanced by the replacement's
     * callback.
     */
    private void requestParkingInfo() {
        if (pendingTasks.isRunning(ParkingInfoCache.class)) {
            pendingTasks.cancel(ParkingInfoCache.class);
        } else {
            idlingResource.increment(NavigationActivity.class);
        }

        pendingTasks.put(ParkingInfoCache.class, parkingService.fetchParkingInfoAround(getDestinationPoint(), new ParkingManager.IParkingInfoResponseListener() {
            @Override
            public void onResult(ParkingInfo parkingInfo) {
                NavigationActivity.this.parkingButton.setVisibility(View.VISIBLE);
                idlingResource.decrement(NavigationActivity.class);
            }

            @Override
            public void onError(Error error) {
                idlingResource.decrement(NavigationActivity.class);
            }
        }));
    }

    /**
     * Closes the parking details card if it is showing and puts the map back into the mode the
     * route bar is in: the 2D overview for UI mode 1, otherwise 3D following. Parking annotations
     * are then reset. It does nothing while finishing or when the card is absent.
     */
    private void dismissParkingDetails() {
        if (isFinishing()) {
            return;
        }

        Fragment parkingDetails = getSupportFragmentManager().findFragmentByTag("parking_lot_details_fragment");
        if (parkingDetails == null) {
            return;
        }

        // Pops the most recent back-stack entry, which is the card added by showParkingOnMap when
        // no other fragment was pushed after it.
        getSupportFragmentManager().popBackStack();

        if (tbtRouteBar.getUiMode() == 1) {
            switchTo2DMode();
        } else {
            apply3DMapMode();
        }

        if (this.parkingController != null) {
            this.parkingController.reset();
        }
    }

    /**
     * Prefers the map positioner's current GPS fix and falls back to the location source's last
     * location when the positioner has none. The converted Location carries only latitude and
     * longitude: no accuracy, speed or time.
     */
    private Location getCurrentLocation() {
        SKPosition position = SKPositionerManager.getInstance().getCurrentGPSPosition(true);
        if (position == null) {
            return LocationSource.getLastLocation(true);
        }
        SKCoordinate coordinate = position.getCoordinate();
        Location location = new Location("SKPositionerManager");
        location.setLatitude(coordinate.getLatitude());
        location.setLongitude(coordinate.getLongitude());
        return location;
    }

    /**
     * Resolved once and memoized. It uses the destination extra if present, then the saved
     * location, then the saved trip's destination, then the active route's destination. It may
     * still return null when none of these is known, and a later call will retry.
     */
    private GeoPoint getDestinationPoint() {
        if (destinationPoint == null) {
            if (savedLocation != null) {
                destinationPoint = savedLocation.getGeoPoint();
            } else if (savedTrip != null) {
                destinationPoint = savedTrip.getDestination().getPoint();
            } else if (getActiveRoute() != null) {
                destinationPoint = getActiveRoute().getDestination();
            }
        }
        return destinationPoint;
    }

    /**
     * Returns the memoized route or looks the id up in the route cache, memoizing a hit; with an
     * empty id or a cache miss it returns null without caching the miss, so a later call can still
     * succeed.
     */
    private JalterenRoute getActiveRoute() {
        if (currentRoute != null) {
            return currentRoute;
        }

        if (TextUtils.isEmpty(routeId)) {
            return null;
        }

        JalterenRoute route = routeService.getCachedRoute(routeId);
        if (route == null) {
            return null;
        }

        currentRoute = route;
        return route;
    }

    /**
     * Sets the title to the route summary, or an empty title without a route. The offset is
     * applied in a one-shot pre-draw listener because the toolbar height is zero until layout has
     * run; the listener removes itself first so it fires only once.
     */
    private void setupToolbar() {
        String routeSummary = getActiveRoute() == null ? "" : getActiveRoute().getSummary().getText();
        toolbar.setTitle(routeSummary);
        toolbar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                NavigationActivity.this.toolbar.getViewTreeObserver().removeOnPreDrawListener(this);
                NavigationActivity.this.toolbar.setTranslationY(isMapExpanded() ?
                                                                -NavigationActivity.this.toolbar.getHeight() : 0);
                NavigationActivity.this.directionsBarContainer.setTranslationY(isMapExpanded() ?
                                                                               -NavigationActivity.this.toolbar.getHeight() : 0);
                return true;
            }
        });
    }

    private boolean isMapExpanded() {
        return mapState != MapState.MapExpandMode.COLLAPSED;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_zentatec_map;
    }

    /**
     * Share is enabled on the route bar only when some installed app can take an SMS intent.
     */
    private boolean canHandleSms(Context context) {
        return Intents.Sms.canHandleSmsIntent(context);
    }

    /**
     * A routing error is shown in the route bar only when no route is active; once a route exists,
     * a failed refresh keeps the existing guidance on screen instead of replacing it with an
     * error.
     */
    private void showRoutingError(Error error) {
        if (isFinishing()) {
            return;
        }
        if (getActiveRoute() != null) {
            return;
        }

        String message = getString(R.string.routing_server_error);
        tbtRouteBar.showStatus(message);
    }

    /**
     * Reads every navigation field from the bundle; a null bundle becomes an empty one so each
     * field takes its default: null objects and -1 for route criteria. Saved state holds no
     * parking or destination, so after recreation those start null and the destination is derived
     * again lazily.
     */
    private void restoreState(Bundle arguments) {
        if (arguments == null) {
            arguments = new Bundle();
        }

        routeName = arguments.getString(NAME_EXTRA);
        savedTrip = arguments.getParcelable(TRIP_EXTRA);
        routeType = (RouteManager.RouteType) arguments.getSerializable(ROUTE_TYPE_EXTRA);
        routeCriteria = arguments.getInt(ROUTE_CRITERIA_EXTRA, -1);
        savedLocation = arguments.getParcelable(LOCATION_EXTRA);
        routeId = arguments.getString(ROUTE_ID_EXTRA);
        parkingViewModel = arguments.getParcelable(PARKING_EXTRA);
        destinationPoint = arguments.getParcelable(DESTINATION_EXTRA);
    }

    /**
     * Slides a fragment in from the bottom over the whole content view and puts it on the back
     * stack so Back removes it. If the tag is already present, the latest back-stack entry is
     * popped first so alerts do not pile up.
     */
    private void showFragment(Fragment fragment, String tag) {
        if (getSupportFragmentManager().findFragmentByTag(tag) != null) {
            getSupportFragmentManager().popBackStack();
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_bottom, 0,
             R.anim.slide_in_bottom, 0);
        ft.add(android.R.id.content, fragment, tag);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Draws parking lots near the destination and, when there are any, switches to a non-following
     * 2D map that frames the destination and every lot, then opens the lot details card. With no
     * lots it returns after an optional snackbar, leaving the map untouched.
     */
    private void showParkingOnMap(ParkingInfo parkingInfo, GeoPoint destination, final boolean showUnavailable) {
        if (this.parkingController == null) {
            return;
        }

        this.parkingController.showParkingInfo(parkingInfo, destination, parkingViewModel);
        ArrayList<ParkingInfoViewModel> models = this.parkingController.getParkingModels();
        if (models.isEmpty()) {
            if (showUnavailable) {
                makeSnackbar(R.string.parking_block_availability_unavailable);
            }
            return;
        }

        this.mapSurfaceView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_2D);
        this.mapSurfaceView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.ROUTE);
        this.mapSurfaceView.getMapSettings().setFollowPositions(false);
        // The overview refresh would otherwise keep refitting to the route and undo the parking
        // framing.
        this.mapSurfaceView.removeCallbacks(refreshRunnable);

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        boundsBuilder.include(GeoUtils.geoPointToLatLng(destination));
        for (ParkingInfoViewModel holder : models) {
            boundsBuilder.include(holder.getPosition());
        }

        LatLngBounds routeBounds = boundsBuilder.build();
        SKBoundingBox boundingBox = new SKBoundingBox(new SKCoordinate(routeBounds.northeast.latitude, routeBounds.northeast.longitude),
                                                      new SKCoordinate(routeBounds.southwest.latitude, routeBounds.southwest.longitude));

        // The card height is used as padding when fitting the box, so the lots are not hidden
        // under the details card.
        int lotDetailsHeight = getResources().getDimensionPixelSize(R.dimen.short_map_items_card_height);
        this.mapSurfaceView.fitBoundingBox(boundingBox, 0, lotDetailsHeight, 0, lotDetailsHeight);
        // Caps the fitted zoom at 16, so a destination with a single nearby lot does not zoom in
        // to street level.
        if (this.mapSurfaceView.getZoomLevel() > 16.0f) {
            this.mapSurfaceView.animateToZoomLevel(16.0f);
        }

        // Replaces a card that is already open instead of stacking a second one.
        if (getSupportFragmentManager().findFragmentByTag("parking_lot_details_fragment") != null) {
            getSupportFragmentManager().popBackStack();
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_bottom, 0,
             R.anim.slide_in_bottom, 0);
        ft.add(android.R.id.content, AutoParkDetailsFragment.newInstance(models, parkingViewModel), "parking_lot_details_fragment");
        ft.addToBackStack(null);
        ft.commit();

        // Without a chosen lot, details are requested for the first model in the list. With a lot
        // already chosen, its details are broadcast on the bus so the new card shows it.
        if (parkingViewModel == null && models.size() > 0) {
            ParkingInfoViewModel nearest = models.get(0);
            this.parkingController.getParkingModel(nearest.getId());
        } else {
            this.eventBus.post(new ParkingDetailsHolder(parkingViewModel));
        }
    }

    /**
     * Always re-tracks the route for alerts and refreshes the arrival time, and restarts alerts if
     * they were stopped. currentRoute and the navigator change only when the route id differs,
     * compared case-insensitively, so refreshing the same route does not redraw it.
     */
    private void selectRoute(JalterenRoute route) {
        routeGuidance.trackRoute(route, true);
        if (!routeGuidance.isAlertActive()) {
            routeGuidance.startAlerts(getCurrentLocation());
        }
        tbtRouteBar.showArrivalTime(route);

        if (currentRoute != null && currentRoute.getId().equalsIgnoreCase(route.getId())) {
            return;
        }

        currentRoute = route;
        if (navigationController != null) {
            navigationController.setRoute(route);
        }
    }

    /**
     * Builds a fresh alert controller for the route and draws it with the given end-marker
     * drawable and icon id. The route must have at least one waypoint, since the first waypoint is
     * dropped from the alert waypoint list. A saved trip's route preference is mapped to RouteType
     * by ordinal, so both enums must keep the same order; navigationController must already exist.
     */
    private void startRouteGuidance(JalterenRoute route, int endMarkerResource, boolean setZoom,
                                    int poiIcon) {
        RouteManager.RouteType type = (savedTrip != null) ? RouteManager.RouteType.values()[savedTrip.getRoutePreference().ordinal()]
                : routeType;
        int criteria = (savedTrip != null) ? savedTrip.getRouteCriteria() : routeCriteria;

        routeGuidance = new RouteAlertController(eventBus,
                                                 route.getWaypoints().subList(1, route.getWaypoints().size()),
                                                 route, type, criteria, setZoom);
        routeGuidance.setRoutesToUpdate(Collections.singletonList(route));
        routeGuidance.startAlerts(getCurrentLocation());
        tbtRouteBar.showArrivalTime(route);
        routeGuidance.setErrorListener(this);
        navigationController.showRouteWithMarkers(route, endMarkerResource, poiIcon);
    }

    /**
     * Offsets are relative to the route bar's current translation, so show and dismiss cancel out.
     * With a 144 px snackbar and a bar at 0: show moves everything to -144, dismiss adds 144 back
     * to 0. The zoom and side controls are set to the same absolute value as the bar.
     */
    private void moveControls(float translation) {
        translation += tbtRouteBar.getTranslationY();
        tbtRouteBar.animate().translationY(translation);
        zoomControlsContainer.animate().translationY(translation);
        leftSideContainer.animate().translationY(translation);
    }

    /**
     * Fits the map to the part of the route from the given point to its end. With maximize, a
     * point not found on the route gives index -1, which is raised to 0, so the whole route is
     * shown. Without it, the call returns and the view stays as it is. Example: 100 points with
     * the point at index 40 fits points 40 to 99.
     */
    private void fitRouteToPoint(GeoPoint point, boolean maximize) {
        if (point == null) {
            return;
        }

        int start = currentRoute.getPoints().indexOf(point);
        int end = currentRoute.getPoints().size();
        if (maximize) {
            start = Math.max(start, 0);
        }
        if (start < 0 || start >= end) {
            return;
        }

        LatLngBounds routeBounds = ZoomToRoute.getBoundsForRoute(currentRoute.getPoints().subList(start, end), true);
        SKBoundingBox boundingBox = new SKBoundingBox(new SKCoordinate(routeBounds.northeast.latitude, routeBounds.northeast.longitude),
                                                      new SKCoordinate(routeBounds.southwest.latitude, routeBounds.southwest.longitude));
        mapSurfaceView.fitBoundingBox(boundingBox, 0, 0, 0, 0);
    }

    @Override
    public void onNavigationStateChanged(SKNavigationState skNavigationState) {
        directionsBar.setNavigationState(skNavigationState);
    }

    /**
     * The spoken and displayed start message is used only when navigation did not auto-start from
     * speed or driving detection.
     */
    @Override
    public void onNavigationStarted() {
        if (!navigationController.isAutoStartNavigation()) {
            String action = getString(R.string.zentatec_start_route_message);
            directionsBar.setAdviceText(action);
            navigationController.speakInstruction(action);
        }
    }

    /**
     * If the bar is in overview mode when navigation stops, the 2D overview settings are applied
     * again.
     */
    @Override
    public void onNavigationStopped() {
        if (tbtRouteBar.getUiMode() == 1) {
            switchTo2DMode();
        }
    }

    /**
     * After the engine finishes routing, a fresh route is fetched from the last known location to
     * the active route's destination, and its first result becomes the active route. The fetch is
     * skipped while finishing, while alerts are stopped, without an active route, or during a
     * parking reroute. A running fetch under the same key is replaced without a second idling
     * increment.
     */
    @Override
    public void onRoutingCompleted() {
        if (isFinishing()) {
            return;
        }
        if (routeGuidance != null && !routeGuidance.isAlertActive()) {
            return;
        }
        final Route route = getActiveRoute();
        if (route == null) {
            return;
        }

        Location location = LocationSource.getLastLocation(true);
        LatLng source = new LatLng(location.getLatitude(), location.getLongitude());

        if (this.routingPending) {
            return;
        }

        if (pendingTasks.isRunning(RouteCache.class)) {
            pendingTasks.cancel(RouteCache.class);
        } else {
            this.idlingResource.increment(NavigationActivity.class);
        }
        pendingTasks.put(RouteCache.class, routeService.getRoutes(source, GeoUtils.geoPointToLatLng(route.getDestination()),
                                                                  0, new RouteListener() {
                    @Override
                    public void onRoutes(List<JalterenRoute> routes) {
                        selectRoute(routes.get(0));
                        NavigationActivity.this.idlingResource.decrement(NavigationActivity.class);
                    }

                    @Override
                    public void onRoute(JalterenRoute route, boolean changed) {
                    }

                    @Override
                    public void onError(Error error) {
                        NavigationActivity.this.makeSnackbar(R.string.route_unknown_server_error);
                        NavigationActivity.this.idlingResource.decrement(NavigationActivity.class);
                    }
                }));
    }

    @Override
    public void onRoutingError(SKRouteListener.SKRoutingErrorCode routingErrorCode) {
        showRoutingError(new Error(routingErrorCode.toString()));
    }

    /**
     * Builds an ETA message from the route name and current route and hands it to the share
     * fragment added in onCreate, which lets the user pick a contact.
     */
    @Override
    public void onShareRequested() {
        String message = ShareEtaBuilder.buildMessage(
                NavigationActivity.this,
                routeName,
                currentRoute
                                                     );
        ShareContactFragment
                .findFragment(NavigationActivity.this)
                .pickContactToShare(ShareContactFragment.ShareType.TBT_ETA, message);
    }

    @Subscribe
    public void onAccountSignInEvent(AccountSignInEvent event) {
        makeSnackbar(R.string.account_snackbar_sign_in);
        if (leaderboardManagerProvider.get().shouldShowFrue()) {
            LeaderboardFrueFragment.show(this);
        }
    }

    /**
     * Navigation start is posted to the UI thread, and the navigator is checked only when the
     * runnable runs, because the map surface may not have created it yet.
     */
    @Override
    public void onActivityChanged(int state) {
        // 1 means the user is driving
        if (state == 1) {
            CompatUtils.postOnUI(new Runnable() {
                @Override
                public void run() {
                    if (navigationController == null) {
                        return;
                    }
                    navigationController.setAutoStartNavigation(true);
                    navigationController.beginNavigation();
                }
            });
        }
    }

    /**
     * Taps on route markers are ignored; any other annotation is treated as a parking lot, and its
     * view model is broadcast so the details card and parking selection follow it.
     */
    @Override
    public void onAnnotationSelected(SKAnnotation annotation) {
        if (RouteNavigator.isRouteMarker(annotation)) {
            return;
        }

        if (this.parkingController != null) {
            ParkingInfoViewModel viewModel = parkingController.selectAnnotation(annotation);
            this.eventBus.post(new ParkingDetailsHolder(viewModel));
        }
    }

    /**
     * Offers the first alternate route unless it has no id or was offered last time. The saving is
     * the current route's ETA minus the alternate's, truncated to whole minutes; a 7.5-minute gain
     * (450000 ms) shows as 7. An open alert with the same tag is popped first so only one is
     * shown.
     */
    @Subscribe
    public void onBetterRoutesAvailable(AlternateRoutesEvent event) {
        if (isFinishing()) {
            return;
        }
        JalterenRoute currentRoute = getActiveRoute();
        if (currentRoute == null) {
            return;
        }

        JalterenRoute route = event.getRoutes().get(0);
        if (TextUtils.isEmpty(route.getId())) {
            return;
        }
        if (route.getId().equals(lastBetterRouteId)) {
            return;
        }

        int duration = (int) TimeUnit.MILLISECONDS
                .toMinutes(currentRoute.estimateArrivalMillis(null) - route.estimateArrivalMillis(null));

        if (getSupportFragmentManager().findFragmentByTag("drive_time_alert_fragment") != null) {
            getSupportFragmentManager().popBackStack();
        }

        BetterRouteAvailableFragment betterRouteFragment = BetterRouteAvailableFragment.newInstance(route, duration);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_bottom, 0, R.anim.slide_in_bottom, 0);
        ft.add(android.R.id.content, betterRouteFragment, "drive_time_alert_fragment");
        ft.addToBackStack(null);
        ft.commit();

        lastBetterRouteId = route.getId();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ((ViewGroup.MarginLayoutParams) zentatecCopyright.getLayoutParams()).setMargins(0,
                                                                                         getResources().getDimensionPixelSize(R.dimen.directions_bar_height),
                                                                                         getResources().getDimensionPixelSize(R.dimen.horizontal_padding),
                                                                                         0
                                                                                        );
        zentatecCopyright.requestLayout();

        ((ViewGroup.MarginLayoutParams) parkingButton.getLayoutParams()).setMargins(0,
                                                                                     getResources().getDimensionPixelSize(R.dimen.tbt_parking_icon_top_margin),
                                                                                     getResources().getDimensionPixelSize(R.dimen.horizontal_margin),
                                                                                     0
                                                                                    );
        parkingButton.requestLayout();

        directionsBar.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.directions_bar_height);
        RelativeLayout.LayoutParams adviceIconParams = (RelativeLayout.LayoutParams) directionsBar.findViewById(R.id.advice_icon).getLayoutParams();
        adviceIconParams.height = adviceIconParams.width = getResources().getDimensionPixelSize(R.dimen.directions_bar_icon_width);
        directionsBar.requestLayout();

        tbtRouteBar.reinflate();
        tbtRouteBar.setShareEnabled(canHandleSms(this));
        if (tbtRouteBar.getUiMode() == 1) {
            switchTo2DMode();
        }

        applyMapStyle();
    }

    /**
     * If injection throws because permissions were revoked, or the map engine is not initialized,
     * the activity finishes at once, before any field is restored or any view is set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            AppComponentHolder.INSTANCE.main().inject(this);
        } catch (PermissionsRevokedException e) {
            finish();
            return;
        }

        if (!MapInitializer.isInitialized()) {
            showErrorSnackbar(R.string.zentatec_not_initialized, false);
            finish();
            return;
        }

        // The matching decrement is in onSurfaceCreated, after guidance and the parking request
        // have been started, or when there is no route or guidance to start.
        idlingResource.increment(NavigationActivity.class);

        // Saved state takes priority, so after recreation the intent's original extras do not
        // override later changes such as a route id cached in onSaveInstanceState.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            restoreState(getIntent().getExtras());
        }

        ShareContactFragment.show(this);

        setupToolbar();

        // The volume button shows as checked only when both sound flags are off.
        Flags flags = remotePreferences.getSoundVoiceFlags();
        volumeButton.setChecked(flags.isOff(1) &&
                                flags.isOff(2));

        locationSource = LocationSource.getInstance(this);
        activityRecognitionSource = ActivityRecognitionSource.getInstance(this);
    }

    /**
     * On arrival, analytics are published when enabled, the leaderboard event is reported, and the
     * navigation session and route are torn down. Alerts stop if guidance exists, and the
     * directions bar falls back to the route name.
     */
    @Subscribe
    public void onDestinationReached(DestinationReachedEvent event) {
        if (RoutingUtils.isAnalyticsEnabled()) {
            ClientEvents.getInstance().publish(new UserInteractionEvent(UserInteractionEvent.EventType.STOPPED_ROUTING.ordinal(), event.getRoute().getId(), LocationSource.getLastLocation()));
        }

        leaderboardService.reportEvent(8);

        navigationController.stopSession();
        navigationController.clearRoute();

        if (routeGuidance != null) {
            routeGuidance.stopAlerts();
        }

        directionsBar.hideAdvice();
        directionsBar.setAdviceText(routeName);
        tbtRouteBar.setYouAreHere(true);
    }

    /**
     * Fields are null-checked because onCreate may have finished early, before injection or before
     * the map view existed; pending callbacks and tasks are cancelled before the superclass
     * teardown.
     */
    @Override
    public void onDestroy() {
        if (mapSurfaceView != null) {
            mapSurfaceView.removeCallbacks(refreshRunnable);
        }

        if (pendingTasks != null) {
            pendingTasks.cancelAll();
        }

        super.onDestroy();
    }

    /**
     * Repeats the current spoken instruction, or the text shown in the directions bar when the
     * navigator has no instruction yet.
     */
    @OnClick(R.id.directions_bar)
    public void onDirectionBarClick() {
        if (navigationController != null) {
            String instruction = TextUtils.isEmpty(navigationController.getCurrentInstruction()) ?
                    directionsBar.getAdviceText().toString() : navigationController.getCurrentInstruction();
            navigationController.speakInstruction(instruction);
        }
    }

    @Subscribe
    public void onDismissError(ErrorTypeHolder error) {
        errorHandler.dismissError(error);
    }


    /**
     * Shows at most one incident per event: the first whose id differs from the one shown last.
     * Before showing it, the incident's distance is set from the last known location, and an open
     * slowdown alert is popped first.
     */
    @Subscribe
    public void onDriveTimeAlertEventReceived(IncidentList event) {
        if (isFinishing()) {
            return;
        }

        for (int i = 0; i < event.getIncidents().size(); i++) {
            if (event.getIncidents() == null || event.getIncidents().isEmpty() ||
                event.getIncidents().get(i).getId() == lastIncidentId) {
                continue;
            }

            Incident incident = event.getIncidents().get(i);
            incident.setDistance(GeoPoint.fromLocation(LocationSource.getLastLocation(true)));

            if (getSupportFragmentManager().findFragmentByTag("ds_drive_time_alert_fragment") != null) {
                getSupportFragmentManager().popBackStack();
            }
            showFragment(IncidentOnRouteFragment.newInstance(incident), "incident_drive_time_alert_fragment");

            lastIncidentId = incident.getId();
            break;
        }
    }

    /**
     * Updated routes are ignored until guidance has started, and only the first route of the event
     * is selected.
     */
    @Subscribe
    public void onDynamicRoutesReceived(RoutesUpdatedEvent event) {
        if (isFinishing()) {
            return;
        }
        if (routeGuidance == null) {
            return;
        }

        if (event.getRoutes() == null || event.getRoutes().isEmpty()) {
            return;
        }

        JalterenRoute route = event.getRoutes().get(0);
        selectRoute(route);
    }

    @Subscribe
    public void onError(ErrorEntity error) {
        errorHandler.showError(error);
    }

    /**
     * The incidents manager is created lazily on the first report; success and failure each end
     * only in a snackbar.
     */
    @Subscribe
    public void onIncidentReportedEvent(IncidentReportRequest event) {
        incidentsManager.get().reportIncident(event.getOptions(), new IncidentsManager.IIncidentReportListener() {
            @Override
            public void onResult(Incident incident) {
                NavigationActivity.this.makeSnackbar(R.string.report_incident_success);
            }

            @Override
            public void onError(Error error) {
                NavigationActivity.this.makeSnackbar(R.string.report_incident_failed);
            }
        });
    }

    /**
     * Only fixes with accuracy of 50 m or better reach the map positioner. A speed of 6.5 m/s or
     * more (about 23 km/h) auto-starts navigation once, since the auto-start flag is set before
     * beginning. Every fix, accurate or not, still goes to the alert controller.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }

        if (location.hasAccuracy() && location.getAccuracy() <= 50) {
            SKPositionerManager.getInstance().reportNewGPSPosition(new SKPosition(location));
        }

        if (location.hasSpeed() && location.getSpeed() >= 6.5f) {
            if (navigationController != null && !navigationController.isAutoStartNavigation()) {
                navigationController.setAutoStartNavigation(true);
                navigationController.beginNavigation();
            }
        }

        if (routeGuidance != null) {
            routeGuidance.updateLocation(location);
        }
    }

    /**
     * Fields are overwritten from the new intent's extras; the memoized route and destination
     * point are not cleared here.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        restoreState(intent.getExtras());
    }

    @Subscribe
    public void onOffRoute(OffRouteEvent event) {
        Toast.makeText(this, R.string.route_rerouting, Toast.LENGTH_LONG).show();
    }

    /**
     * Parking alerts reuse the parking map view, but without the unavailable snackbar, since the
     * user did not ask for it.
     */
    @Subscribe
    public void onParkingAlertReceived(ParkingAlertEvent event) {
        if (isFinishing()) {
            return;
        }

        JalterenRoute currentRoute = getActiveRoute();
        if (currentRoute == null) {
            return;
        }

        ParkingInfo parkingInfo = event.getParkingInfo();
        showParkingOnMap(parkingInfo, getDestinationPoint(), false);
    }

    @Subscribe
    public void onParkingIgnoredEvent(ParkingIgnoredEvent event) {
        dismissParkingDetails();
    }

    /**
     * Asks the parking controller to load the chosen lot's model by id.
     */
    @Subscribe
    public void onParkingInfoSelected(ParkingDetailsHolder holder) {
        if (this.parkingController != null) {
            parkingController.getParkingModel(holder.getViewModel().getId());
        }
    }

    /**
     * Reroutes from the last known location straight to the original destination after a parking
     * lot is dropped. On success, the guidance is rebuilt with the finish flag, the parking
     * selection is cleared and the button is deselected. routingPending blocks competing route
     * fetches until either callback clears it.
     */
    @Subscribe
    public void onParkingRemovedReceived(ParkingRemovedEvent event) {
        Location location = LocationSource.getLastLocation(true);
        LatLng source = new LatLng(location.getLatitude(), location.getLongitude());

        this.routingPending = true;
        if (pendingTasks.isRunning(RouteCache.class)) {
            pendingTasks.cancel(RouteCache.class);
        } else {
            this.idlingResource.increment(NavigationActivity.class);
        }
        pendingTasks.put(RouteCache.class, routeService.getRoutes(source, GeoUtils.geoPointToLatLng(getDestinationPoint()),
                                                                  0, new RouteListener() {
                    @Override
                    public void onRoutes(List<JalterenRoute> routes) {
                        NavigationActivity.this.routeGuidance.stopAlerts();
                        NavigationActivity.this.routeGuidance = null;
                        NavigationActivity.this.currentRoute = routes.get(0);

                        startRouteGuidance(currentRoute, R.drawable.track_finish_flag, false, 198);
                        NavigationActivity.this.parkingButton.setSelected(false);
                        NavigationActivity.this.parkingViewModel = null;
                        NavigationActivity.this.routingPending = false;
                        NavigationActivity.this.idlingResource.decrement(NavigationActivity.class);
                    }

                    @Override
                    public void onRoute(JalterenRoute route, boolean changed) {
                    }

                    @Override
                    public void onError(Error error) {
                        NavigationActivity.this.makeSnackbar(R.string.route_unknown_server_error);
                        NavigationActivity.this.routingPending = false;
                        NavigationActivity.this.idlingResource.decrement(NavigationActivity.class);
                    }
                }));

        // The details card closes at once, before the reroute result arrives.
        dismissParkingDetails();
    }

    @Subscribe
    public void onParkingSelectionCancelledEvent(ParkingSelectionCancelledEvent event) {
        dismissParkingDetails();
    }

    /**
     * Location updates and alerts stop while paused, and the error listener is detached so routing
     * errors are not delivered to a paused screen; onResume restores all three.
     */
    @Override
    public void onPause() {
        locationSource.removeLocationListener(this);
        if (routeGuidance != null) {
            routeGuidance.setErrorListener(null);
            routeGuidance.stopAlerts();
        }

        super.onPause();
    }

    /**
     * Only the sound-voice preference key matters here; the volume button is refreshed from the
     * same flag test as in onCreate.
     */
    @Subscribe
    public void onPreferenceChangedEvent(SearchQueryEvent event) {
        if (!event.getQuery().equals("preference_sound_voice_setting")) {
            return;
        }

        Flags flags = remotePreferences.getSoundVoiceFlags();
        volumeButton.setChecked(flags.isOff(1) &&
                                flags.isOff(2));
    }

    /**
     * Opens the report dialog anchored at the center of the tapped view, relative to the visible
     * window frame. Example: a view at window x 900, frame left 0 and width 120 gives x = 960. A
     * report dialog still open is dismissed first.
     */
    @OnClick(R.id.report_incident)
    public void onReportIncident(View v) {
        int[] anchorLocation = new int[] { -1, -1 };
        v.getLocationInWindow(anchorLocation);

        Rect windowRect = new Rect();
        v.getWindowVisibleDisplayFrame(windowRect);

        int x = anchorLocation[0] - windowRect.left + v.getWidth() / 2;
        int y = anchorLocation[1] - windowRect.top + v.getHeight() / 2;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        androidx.fragment.app.DialogFragment prevIncidentFragment = (androidx.fragment.app.DialogFragment) getSupportFragmentManager()
                .findFragmentByTag(ReportIncidentFragment.dialogTag);
        if (prevIncidentFragment != null) {
            prevIncidentFragment.dismissAllowingStateLoss();
        }
        ReportIncidentFragment reportIncidentFragment = NavigationReportIncidentFragment.newInstance(x, y);
        reportIncidentFragment.show(ft, ReportIncidentFragment.dialogTag);
    }

    /**
     * Tracks the report and stores its code; the feedback is sent later, when the screenshot
     * requested here arrives in onScreenshotReady, so the code must be stored before the request.
     */
    @Subscribe
    public void onReportWrongRouteClick(CodeHolder code) {
        CompositeAnalyticsTracker.getInstance().track(new MapIssueReportEvent(code.getCode()));

        makeSnackbar(R.string.report_incident_success);
        this.pendingReport = code;
        mapSurfaceView.requestScreenshot(true);
    }

    /**
     * Mirrors onPause by re-registering for high-accuracy fixes every second and restarting alerts
     * from the current position. It also rechecks share support, since SMS handlers may have
     * changed while paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        locationSource.addLocationListener(this, LocationSource.LocationPriority.HIGH_ACCURACY, LOCATION_INTERVAL_MS);
        if (routeGuidance != null) {
            routeGuidance.setErrorListener(this);
            routeGuidance.startAlerts(getCurrentLocation());
        }

        tbtRouteBar.setShareEnabled(canHandleSms(this));
        CompositeAnalyticsTracker.getInstance().trackScreen(AnalyticsScreen.TBT);
    }

    /**
     * Only the latest progress is kept; the overview refresh and switchTo2DMode read it to choose
     * the route segment to frame.
     */
    @Subscribe
    public void onRouteProgressReceived(final RouteStatusEvent event) {
        if (isFinishing()) {
            return;
        }
        this.routeProgress = event;
    }

    @Subscribe
    public void onRouteSelected(RouteHolder holder) {
        if (isFinishing()) {
            return;
        }

        if (holder.getRoute() != null) {
            selectRoute(holder.getRoute());
        }
    }

    /**
     * Reroutes from the last known location to the chosen lot. On success, the guidance ends at
     * the lot with the end marker, a finish flag is kept on the original destination, and the
     * selection is stored. The call is a no-op without an active route, and it is not guarded
     * against a null selection.
     */
    @Subscribe
    public void onRouteToParking(ParkingListHolder holder) {
        leaderboardService.reportEvent(9);

        final ParkingInfoViewModel selected = holder.getViewModel();
        JalterenRoute currentRoute = getActiveRoute();
        if (currentRoute == null) {
            return;
        }

        Location location = LocationSource.getLastLocation(true);
        LatLng source = new LatLng(location.getLatitude(), location.getLongitude());
        LatLng dest = selected.getPosition();
        this.routingPending = true;

        if (pendingTasks.isRunning(RouteCache.class)) {
            pendingTasks.cancel(RouteCache.class);
        } else {
            this.idlingResource.increment(NavigationActivity.class);
        }
        pendingTasks.put(RouteCache.class, routeService.getRoutes(source, dest, 0, new RouteListener() {
            @Override
            public void onRoutes(List<JalterenRoute> routes) {
                NavigationActivity.this.routeGuidance.stopAlerts();
                NavigationActivity.this.routeGuidance = null;
                NavigationActivity.this.currentRoute = routes.get(0);

                startRouteGuidance(NavigationActivity.this.currentRoute, R.drawable.zentatec_end_marker, false, selected.getId());
                NavigationActivity.this.navigationController.addMarker(getDestinationPoint(), R.drawable.track_finish_flag, 198);
                NavigationActivity.this.makeSnackbar(R.string.parking_added_message);
                NavigationActivity.this.parkingButton.setSelected(true);
                NavigationActivity.this.parkingViewModel = selected;
                NavigationActivity.this.routingPending = false;
                NavigationActivity.this.idlingResource.decrement(NavigationActivity.class);
            }

            @Override
            public void onRoute(JalterenRoute route, boolean changed) {
            }

            @Override
            public void onError(Error error) {
                NavigationActivity.this.makeSnackbar(R.string.route_unknown_server_error);
                NavigationActivity.this.routingPending = false;
                NavigationActivity.this.idlingResource.decrement(NavigationActivity.class);
            }
        }));

        dismissParkingDetails();
    }

    /**
     * Destination and parking are not saved; getDestinationPoint derives the destination again
     * after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(NAME_EXTRA, routeName);
        outState.putParcelable(TRIP_EXTRA, savedTrip);
        outState.putSerializable(ROUTE_TYPE_EXTRA, routeType);
        outState.putInt(ROUTE_CRITERIA_EXTRA, routeCriteria);
        outState.putParcelable(LOCATION_EXTRA, savedLocation);

        // Only the id of the cached route goes into the bundle
        outState.putString(ROUTE_ID_EXTRA, routeService.cacheRoute(getActiveRoute()));
        super.onSaveInstanceState(outState);
    }

    /**
     * Sends one feedback report for the stored code with the screenshot, the last known position,
     * the engine's route id and mode, and the current instruction. If no route info has arrived
     * yet, the call returns and the report stays pending for the next screenshot.
     */
    @Override
    public void onScreenshotReady(final Bitmap screenshot) {
        super.onScreenshotReady(screenshot);

        if (this.pendingReport == null) {
            return;
        }
        if (this.zentatecRouteInfo == null) {
            return;
        }

        Location currentLocation = LocationSource.getLastLocation(true);
        double latitude = currentLocation.getLatitude();
        double longitude = currentLocation.getLongitude();

        int issueType = pendingReport.getCode();

        int toLong = zentatecRouteInfo.getRouteID();
        int routeMode = zentatecRouteInfo.getMode().getValue();

        String instruction = this.navigationController.getCurrentInstruction();
        pendingReport = null;

        FeedbackManager.FeedbackSession session = feedbackManager.newSession();

        session.setIssueType(issueType);
        session.setScreenshot(screenshot);
        session.setAdviceLocation(latitude, longitude);
        session.setRouteUniqueId(toLong);
        session.setRouteMode(routeMode);
        session.setAdviceInstruction(instruction);
        session.submit();
    }

    /**
     * Sign-in is shown only while resumed, so bus events received in the background do not open a
     * screen.
     */
    @Subscribe
    public void onSignInRequested(ToggleState event) {
        if (isActivityResumed()) {
            AccountSignInScreen.show(this, event.getEnabled());
        }
    }

    /**
     * Keeps the latest engine route info for feedback reports.
     */
    @Subscribe
    public void onZentatecRouteChanged(ZentatecRouteEvent event) {
        this.zentatecRouteInfo = event.getRoute();
    }


    /**
     * Snackbar show and dismiss move the bottom controls by equal and opposite amounts, so they
     * are never covered.
     */
    @Override
    public void onSnackbarDismiss(com.nispok.snackbar.Snackbar event) {
        moveControls(snackbarHelper.getHeight());
    }

    @Override
    public void onSnackbarShow(com.nispok.snackbar.Snackbar event) {
        moveControls(-snackbarHelper.getHeight());
    }

    /**
     * The screen stays on while visible. A navigation session and route display are started only
     * if the navigator already exists, which is not the case before the map surface is created.
     */
    @Override
    public void onStart() {
        super.onStart();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activityRecognitionSource.addListener(this, true);
        if (navigationController != null) {
            navigationController.startSession();
            JalterenRoute route = getActiveRoute();
            if (route != null) {
                navigationController.addListener(this);
                navigationController.showRoute(route);
            }
        }
    }

    /**
     * Undoes onStart in reverse: the keep-on flag, the activity listener, then the navigator
     * listener and session.
     */
    @Override
    public void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activityRecognitionSource.removeListener(this);
        if (navigationController != null) {
            navigationController.removeListener(this);
            navigationController.stopSession();
        }

        super.onStop();
    }

    /**
     * Finishes setup once the map surface exists. It seeds the positioner with the last location,
     * or the route's first point, and creates the navigator in 3D follow mode. Guidance and the
     * parking lookup start unless the route has exactly two waypoints and its end is near the last
     * location, in which case only the "you are here" state is shown. Each path releases the
     * idling increment taken in onCreate.
     */
    @Override
    public void onSurfaceCreated(SKMapViewHolder mapHolder) {
        super.onSurfaceCreated(mapHolder);
        applyMapStyle();

        int activityState = 0;
        Location initialPos = LocationSource.getLastLocation(true);


        JalterenRoute route = getActiveRoute();
        // Without a route there is nothing to navigate, so the count is released and no navigator
        // is created; later navigator calls then see null.
        if (route == null) {
            this.idlingResource.decrement(NavigationActivity.class);
            return;
        }

        if (initialPos == null) {
            initialPos = getActiveRoute().getPoints().get(0).toLocation(NavigationActivity.class.getName());
        }

        if (initialPos != null) {
            SKPositionerManager.getInstance().reportNewGPSPosition(new SKPosition(initialPos));
        }

        navigationController = new RouteNavigator(mapSurfaceView, this);
        mapSurfaceView.centerOnCurrentPosition(navigationController.getZoomLevel(), true, 300);
        mapSurfaceView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.ROUTE);
        mapSurfaceView.getMapSettings().setFollowPositions(true);
        mapSurfaceView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_3D);
        mapSurfaceView.showCurrentPositionIconForCcp(false);
        mapSurfaceView.showHeadingIndicator(false);
        mapSurfaceView.applySettingsFromFile(MapInitializer.getMapCreatorFolder().getAbsolutePath() +
                                             "/mapcreatorFile.json");

        // If the user is already driving, navigation will start automatically.
        if (activityRecognitionSource.getActivityState() == 1) {
            navigationController.setAutoStartNavigation(true);
        }

        this.parkingController = new ParkingAnnotationManager(mapSurfaceView);
        this.navigationController.setOfflineMode(remotePreferences.getSoundVoiceFlags()
                                                                 .isOff(2));

        // The navigator's default zoom is the first value restored by apply3DMapMode.
        mapZoomLevel = navigationController.getZoomLevel();

        // Toggling the volume writes the sound flag, announces the setting change on the bus, and
        // switches the navigator's offline mode from the updated flags.
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean value = NavigationActivity.this.volumeButton.isChecked();
                remotePreferences.setSoundVoiceFlag(3, !value);
                NavigationActivity.this.eventBus.post(new RouteSettings(new SoundSetting()));

                NavigationActivity.this.navigationController.setOfflineMode(NavigationActivity.this.remotePreferences.getSoundVoiceFlags()
                                                                                                                    .isOff(2));
            }
        });

        List<GeoPoint> waypoints = route.getWaypoints();
        if (waypoints == null || waypoints.size() != 2 || !LocationUtils.isNearLastLocation(waypoints.get(waypoints.size() - 1))) {
            tbtRouteBar.setOnTbtRouteBarInteractionListener(this);
            // With parking already chosen, the route ends at the lot with the end marker and the
            // original destination gets a finish flag; otherwise the route ends at the destination
            // with the finish flag.
            boolean autoPark = this.parkingViewModel != null;
            if (autoPark) {
                activityState = R.drawable.zentatec_end_marker;
                startRouteGuidance(route, activityState, true, parkingViewModel.getId());
                this.parkingButton.setSelected(true);
                this.navigationController.addMarker(getDestinationPoint(), R.drawable.track_finish_flag, 198);
            } else {
                activityState = R.drawable.track_finish_flag;
                startRouteGuidance(route, activityState, true, 198);
            }

            requestParkingInfo();
            this.idlingResource.decrement(NavigationActivity.class);
        } else {
            directionsBar.hideAdvice();
            directionsBar.setAdviceText(routeName);
            tbtRouteBar.setYouAreHere(false);
            this.idlingResource.decrement(NavigationActivity.class);
        }
    }

    /**
     * Works as a toggle: if the details card is open it is closed. Otherwise the current zoom is
     * saved when in follow mode, and parking around the destination is fetched and shown, with a
     * snackbar when none is available or the request fails.
     */
    @OnClick(R.id.tbt_parking)
    public void onTbtParkingClick() {
        if (getSupportFragmentManager().findFragmentByTag("parking_lot_details_fragment") != null) {
            dismissParkingDetails();
            return;
        }

        if (tbtRouteBar.getUiMode() == 0) {
            this.mapZoomLevel = mapSurfaceView.getZoomLevel();
        }

        JalterenRoute currentRoute = getActiveRoute();
        if (currentRoute == null) {
            return;
        }

        if (pendingTasks.isRunning(ParkingInfoCache.class)) {
            pendingTasks.cancel(ParkingInfoCache.class);
        } else {
            this.idlingResource.increment(NavigationActivity.class);
        }
        pendingTasks.put(ParkingInfoCache.class, parkingService.fetchParkingInfoAround(getDestinationPoint(), new ParkingManager.IParkingInfoResponseListener() {
            @Override
            public void onResult(ParkingInfo parkingInfo) {
                showParkingOnMap(parkingInfo, getDestinationPoint(), true);
                idlingResource.decrement(NavigationActivity.class);
            }

            @Override
            public void onError(Error error) {
                makeSnackbar(R.string.parking_block_availability_unavailable);
                idlingResource.decrement(NavigationActivity.class);
            }
        }));
    }

    /**
     * The navigation session is restarted and the route redrawn, so the new units are used in
     * distances and instructions.
     */
    @Subscribe
    public void onUnitsPreferenceChanged(EmptyEvent event) {
        if (navigationController != null) {
            navigationController.stopSession();
            navigationController.startSession();

            JalterenRoute route = getActiveRoute();
            if (route != null) {
                navigationController.showRoute(route);
            }
        }
    }

    @OnClick(R.id.zoom_in)
    public void onZoomInClick() {
        if (mapSurfaceView != null) {
            // Zoom steps by one level, animated over 300 ms.
            mapSurfaceView.setZoomSmooth(mapSurfaceView.getZoomLevel() + 1, 300);
        }
    }

    @OnClick(R.id.zoom_out)
    public void onZoomOutClick() {
        if (mapSurfaceView != null) {
            mapSurfaceView.setZoomSmooth(mapSurfaceView.getZoomLevel() - 1, 300);
        }
    }

    @Override
    public void onRouteOrOverviewRequested() {
        // UI mode 0 follows the route, 1 shows the route overview
        int mode = tbtRouteBar.getUiMode();
        // Entering the overview saves the follow-mode zoom first, so returning to follow mode can
        // restore it.
        if (mode == 0) {
            tbtRouteBar.setUiMode(1);
            this.mapZoomLevel = mapSurfaceView.getZoomLevel();
            switchTo2DMode();
        } else {
            tbtRouteBar.setUiMode(0);
            // The overview refresh must stop before follow mode, or it would keep refitting the
            // camera five seconds later.
            mapSurfaceView.removeCallbacks(refreshRunnable);
            apply3DMapMode();
        }
    }

    @Override
    public void onRouteError(Error error) {
        showRoutingError(error);
    }

    /**
     * Picks the map style. Without a day/night fragment the mode is 0; any non-zero mode other
     * than 2 keeps the day style. Example: mode 0 on a device in night mode gives the night style,
     * while mode 1 gives day.
     */
    private void applyMapStyle() {
        if (mapSurfaceView == null) {
            return;
        }
        DayNightFragment dayNightChooser = DayNightFragment.find(this);

        int dayNightMode = 0;
        if (dayNightChooser != null) {
            dayNightMode = dayNightChooser.getCurrentDayNightMode();
        }

        // Mode 0 follows the system night mode, mode 2 forces the night style
        SKMapViewStyle style = MapInitializer.getDayStyle();
        if (dayNightMode != 0) {
            if (dayNightMode == 2) {
                style = MapInitializer.getNightStyle();
            }
        } else if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) ==
                   Configuration.UI_MODE_NIGHT_YES) {
            style = MapInitializer.getNightStyle();
        }

        mapSurfaceView.getMapSettings().setMapStyle(style);
    }

    /**
     * Switches to a non-following 2D overview. The fit to the remaining route and the rotation
     * reset are queued on the map view, with maximize so the whole route shows when no progress
     * point matches. The periodic refresh starts after 5000 ms.
     */
    private void switchTo2DMode() {
        mapSurfaceView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_2D);
        mapSurfaceView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.ROUTE);
        mapSurfaceView.getMapSettings().setFollowPositions(false);
        mapSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (routeProgress != null) {
                    NavigationActivity.this.fitRouteToPoint(routeProgress.getPoint(), true);
                }
                mapSurfaceView.setRotation(0);
            }
        });
        mapSurfaceView.postDelayed(refreshRunnable, 5000);
    }

    /**
     * Skipped while an incident alert is open, so a slowdown never covers it. Otherwise the first
     * slowdown whose id differs from the last one shown gets its distance set from the last known
     * location and is displayed; only one is shown per event.
     */
    @Subscribe
    public void onDriveTimeAlertEventReceived(DangerousSlowdownList event) {
        Fragment slowdownFragment = getSupportFragmentManager().findFragmentByTag("incident_drive_time_alert_fragment");
        if (isFinishing() || slowdownFragment != null) {
            return;
        }

        for (int i = 0; i < event.getDangerousSlowdowns().size(); i++) {
            if (event.getDangerousSlowdowns() == null || event.getDangerousSlowdowns().isEmpty() ||
                event.getDangerousSlowdowns().get(i).getId().equals(lastSlowdownId)) {
                continue;
            }

            DangerousSlowdown slowdown = event.getDangerousSlowdowns().get(i);
            slowdown.setDistance(GeoPoint.fromLocation(LocationSource.getLastLocation(true)));
            showFragment(DSOnRouteFragment.newInstance(slowdown), "ds_drive_time_alert_fragment");

            lastSlowdownId = slowdown.getId();
            break;
        }
    }
}
