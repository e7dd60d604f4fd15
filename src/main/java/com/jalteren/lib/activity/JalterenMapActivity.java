/*
 * Runs the main traffic map screen. It wires the map view, app bar, route segmented control,
 * forecast bar, traffic index and message box, and forwards activity lifecycle calls to the map
 * view. The camera mode (follow me, follow route or free view) is kept as a stack of MapStateInfo
 * entries in MapStateController; gestures, popups and route results push, replace or reset that
 * stack, and onMapStateChanged applies padding, zoom and center back to the map. When the intent
 * carries route info, routes are requested through DynamicRouteManager or CustomRouteManager; a
 * non-forced request runs at most once per three minutes, and each result is buffered in
 * onComplete and drawn by setRoutes. A first location fix, alert broadcasts and results from the
 * incident and favourite screens feed further updates.
 */
package com.jalteren.lib.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.compatibility.ViewServer;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.maps.GeoPoint;
import com.jalteren.lib.ActivityRequest;
import com.jalteren.lib.Constants;
import com.jalteren.lib.JalterenApplication;
import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsCustomOperation;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsQuickOperation;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.connectedservices.entities.RouteEntity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.core.IBaseInterface;
import com.jalteren.lib.core.LocationService;
import com.jalteren.lib.debug.FeedbackHelper;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.incidents.view.FragmentActionFeedback;
import com.jalteren.lib.ivr.IvrPhoneCallPopup;
import com.jalteren.lib.location.LocationsManagerAdapter;
import com.jalteren.lib.location.favorites.LocationFavoriteInfo;
import com.jalteren.lib.map.MapChangeListener;
import com.jalteren.lib.map.MapRoutesInfo;
import com.jalteren.lib.map.MapStateChangedListener;
import com.jalteren.lib.map.MapStateController;
import com.jalteren.lib.map.MapStateInfo;
import com.jalteren.lib.mapitems.IMapItemsRefreshListener;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.mapitems.MapItemsPopupManager;
import com.jalteren.lib.mapitems.MapItemsUtils;
import com.jalteren.lib.mapitems.incidents.IncidentMapItem;
import com.jalteren.lib.mapitems.incidents.IncidentMapItemOverlay;
import com.jalteren.lib.mapitems.incidents.IncidentsController;
import com.jalteren.lib.route.IOnRouteBoundsListener;
import com.jalteren.lib.route.IOnRoutesResultListener;
import com.jalteren.lib.route.JalterenRoute;
import com.jalteren.lib.route.RoutesCollection;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.route.custom.CustomRouteManager;
import com.jalteren.lib.route.custom.CustomRouteNotificationPopup;
import com.jalteren.lib.route.dynamic.DynamicRouteManager;
import com.jalteren.lib.share.Share;
import com.jalteren.lib.share.ShareOnFacebook;
import com.jalteren.lib.traffic.index.TrafficIndexView;
import com.jalteren.lib.trafficnews.map.JalterenMapView;
import com.jalteren.lib.trafficnews.map.MockCustomMapView;
import com.jalteren.lib.trafficnews.map.RouteMapView;
import com.jalteren.lib.util.AlertsNotifcationManager;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.ZoomLevelManager;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.AppBar;
import com.jalteren.lib.view.JalterenCustomToast;
import com.jalteren.lib.view.burgermenu.BurgerMenu;
import com.jalteren.lib.view.forecastbar.ForecastBar;
import com.jalteren.lib.view.forecastbar.IForecastBarActionListener;
import com.jalteren.lib.view.msgbox.MessageBoxBroadcasts;
import com.jalteren.lib.view.msgbox.MsgBoxController;
import com.jalteren.lib.view.popupwindow.ShareETADialog;
import com.jalteren.lib.view.segmentedcontrol.IOnSegmentedControlClickListener;
import com.jalteren.lib.view.segmentedcontrol.SegmentedControl;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.phs.PhsController;
import com.jalteren.sdk.phs.PhsManager;
import com.jalteren.sdk.phs.PhsUploader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The activity registers itself as the listener for most of its collaborators: segment clicks, map
 * pan and zoom, route results, popup events, map state changes, forecast time selection, map
 * readiness and route bounds. Most screen behaviour therefore starts in one of the overridden
 * callbacks below, not in its own thread or loop.
 */
@SuppressLint("ShowToast")
public class JalterenMapActivity extends AppBarActivity implements IOnSegmentedControlClickListener, MapChangeListener, IOnRoutesResultListener,
        IMapItemsRefreshListener, MapItemsPopupManager.MapItemsPopupListener, MapStateChangedListener, IForecastBarActionListener, JalterenMapView.IOnGoogleMapReadyListener,
        IOnRouteBoundsListener {
    // region Class Definitions
    public static final String BUNDLE_KEY_USER_LOCATION = "userlocation";
    public static final String BUNDLE_KEY_MAP_CENTER_LOCATION = "maplocation";
    /**
     * Read from launch extras in onCreate and onNewIntent. When true, follow-me and zoom are
     * restored from the values that onPause saved into Globals, so returning to the map shows the
     * previous camera.
     */
    public static final String BUNDLE_KEY_MAP_RESTORE = "maprestore";
    /**
     * Created on the thread that builds the activity, the main thread, so delayed runnables posted
     * here (buffered route reapply, demo zoom, map padding) run on the UI thread.
     */
    protected final Handler uiThread = new Handler();
    /**
     * Delay in milliseconds used for three posts: reapplying buffered routes, zooming to demo
     * routes and opening a dynamic alert popup. It gives the map a second to settle before acting.
     */
    private final int ROUTE_UPDATE_DELAY = 1000;
    /**
     * Serves two roles: the minimum gap between non-forced route requests in refreshRoutes, and
     * the length of the auto-refresh CountDownTimer.
     */
    private static final int REFRESH_ROUTE_THRESHOLD = 180000; //3 min
    /**
     * Set by isMapLaunchForDemoRoute on each create or new intent. While true, refreshRoutes does
     * nothing and the best-time and forecast-icon clicks are ignored, so the routes passed in the
     * extras stay on screen.
     */
    private boolean bDemoRoute = false;
    // endregion

    // region Map View Members
    private RouteMapView mapView;
    private ImageView iconFollowMe, iconDirectionUp, iconForecast;
    private View iconFollowMeContainer, iconDirectionUpContainer, iconForecastContainer, ivrBar;
    /**
     * Holds the activity only through a weak reference, so a late community-summary response can't
     * keep a destroyed activity alive.
     */
    private UsersAroundMeResponseHandler usersAroundMeResponseHandler;
    private View iconReport, iconRefresh, iconContainer, bestTimeButton;
    /**
     * Owns the map item popups; onKeyDown asks it about open dialogs so Back closes a popup before
     * leaving the screen, and it is released in onStop and onNewIntent.
     */
    private MapItemsPopupManager popupManager;
    // endregion

    // region Members
    private JalterenCustomToast toastCalculatingRoute, toastDeterminingLocation;
    private JalterenCustomToast mapNotificationToast;
    /**
     * Routes built from demo extras; the delayed zoom in isMapLaunchForDemoRoute only runs while
     * this is non-null.
     */
    RoutesCollection demoRoutes = null;
    private AppBar appBar;
    private View forecastBarContainer; // container holds two forecast views
    private ForecastBar forecastBar;
    private Animation inAnimation;
    private Animation outAnimation;
    private SegmentedControl segmentedControl;
    private MsgBoxController messageBox;
    /**
     * Stack of camera states; popups push a copy of the current state and pop it on close, while
     * mode changes call resetToState to start a new stack.
     */
    private MapStateController stateController;
    private ShareETADialog shareDialog;
    private BurgerMenu burgerMenu;
    private ShareOnFacebook shareFacebook;
    private IvrPhoneCallPopup ivrPhoneCallPopup;
    private CustomRouteNotificationPopup customRoutePopup;
    private TrafficIndexView trafficIndexView;
    private LocalBroadcastManager broadcastManager;
    private MockCustomMapView mockMapView;
    // endregion

    // region Properties
    private MapRoutesInfo routesInfo;
    /**
     * Set by zoomToRoutes when a route fit lands on a different integer zoom than the map view
     * reports, and cleared by routeMapChangeListener on the next zoom event. While set, onZoom
     * keeps follow-route mode on.
     */
    private boolean lockZoomToRoute = false;
    /**
     * Starts at -1, so the first non-forced refreshRoutes sees a gap far above
     * REFRESH_ROUTE_THRESHOLD and makes a real request.
     */
    private long lastRouteRefreshTs = -1;
    private boolean compassMode = false; // false means north-up orientation
    /**
     * Recreated by resetRefreshRoutesTimer after every real route request; null when stopped.
     */
    private CountDownTimer routeRefreshTimer;
    // endregion

    // region Members
    private boolean enableFollowRouteModeOnComplete = false;
    /**
     * Last successful route result from onComplete. Throttled refreshes reapply it instead of
     * making a request; onError clears it so stale routes aren't redrawn.
     */
    private RoutesCollection routesBuffer = null;
    // endregion

    // region Lifecycle

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Registers the window with ViewServer for view inspection; onDestroy removes it.
        ViewServer.get(this).addWindow(this);

        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.content_inrixmap_activity);

        AnalyticsAssistant.reportEventWithinSession(this, AnalyticsEvent.MAP_LOADED);

        // Google Maps classes such as camera and bitmap factories need MapsInitializer to have run
        // before the map view and overlays use them.
        MapsInitializer.initialize(this);

        // Toasts are looked up early because toastDeterminingLocation and toastCalculatingRoute
        // are shown further down in this method.
        initializeToasts();

        final Intent intent = getIntent();
        // Route info is present only when the map was opened for a destination; null means plain
        // map or search mode.
        routesInfo = intent.getParcelableExtra(IntentFactory.MAP_ROUTES_INFO);
        if ((routesInfo != null) && (routesInfo.getLocationEntity() == null)) {
            // Route info without a destination can't be shown on the map.
            routesInfo = null;
            Toast.makeText(JalterenMapActivity.this, R.string.toast_map_unable_to_get_route, Toast.LENGTH_SHORT).show();
        }

        // The controller exists before any view, so state changes made during setup reach
        // onMapStateChanged.
        this.stateController = new MapStateController();
        this.stateController.addStateChangeListener(this);

        appBar = (AppBar) findViewById(R.id.app_bar);
        appBar.setEventListener(this);
        appBar.setHeaderText(R.string.map_title);

        this.popupManager = new MapItemsPopupManager(this, appBar, this);
        // inflate controls of the screen
        mapView = (RouteMapView) findViewById(R.id.map_view);
        // The map view is a lifecycle-aware view: onCreate, onResume, onPause, onDestroy and
        // onLowMemory of this activity are each forwarded to it in step.
        mapView.onCreate(savedInstanceState);

        ivrBar = findViewById(R.id.ivr_bar);
        ivrBar.setOnClickListener(new IVRClickListener());

        iconFollowMeContainer = findViewById(R.id.map_icon_currentlocation);
        iconFollowMe = (ImageView) findViewById(R.id.map_icon_currentlocation_img);
        iconFollowMeContainer.setOnClickListener(new FollowMeIconClickListener()); //binding click handler to the container, not to the icon

        iconDirectionUpContainer = findViewById(R.id.map_icon_directionup);
        iconDirectionUp = (ImageView) findViewById(R.id.map_icon_directionup_img);
        iconDirectionUpContainer.setOnClickListener(new DirectionUpIconClickListener()); //binding click handler to the container, not to the icon
        bestTimeButton = findViewById(R.id.best_time_to_leave);
        // The button is only made visible when routesInfo is non-null, so the click can read the
        // destination name and the active segment.
        bestTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bDemoRoute) {
                    IntentFactory.sendBestTimeToLeaveIntent(JalterenMapActivity.this, routesInfo.getLocationEntity().getLocationName(), segmentedControl.getActive());
                }
            }
        });

        this.iconReport = findViewById(R.id.map_icon_report);
        this.iconReport.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Reporting an incident needs a known position; without a fix the user gets an
                // error toast and no screen opens.
                if (!Globals.hasLocation) {
                    Toast.makeText(JalterenMapActivity.this, R.string.error_cannot_determine_location, Toast.LENGTH_SHORT).show();
                } else {
                    AnalyticsAssistant.reportEvent(AnalyticsEvent.MAP_REPORT);
                    IntentFactory.openReportIncidentAcivity(JalterenMapActivity.this);
                }
            }
        });

        this.iconRefresh = findViewById(R.id.map_icon_refresh);
        this.iconRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Shares the app bar refresh handler so both controls refresh traffic, incidents
                // and routes the same way.
                onAppBarCustomIconClicked();
            }
        });

        iconForecastContainer = findViewById(R.id.map_icon_forecast);
        iconForecast = (ImageView) findViewById(R.id.map_icon_forecast_img);
        iconForecastContainer.setOnClickListener(new ForecastBarClickListener());
        forecastBarContainer = findViewById(R.id.forecast_trafix_index_container);
        forecastBar = (ForecastBar) findViewById(R.id.forecast_bar);

        if (forecastBar != null) {
            // Loads the persisted forecast time; a non-zero value means a future time was chosen
            // earlier, so the forecast panel opens already expanded below.
            forecastBar.restoreSelectedTime();
        }

        if (forecastBar.getSelectedTime() != 0) {
            forecastBarContainer.setVisibility(View.VISIBLE);//this container holds two views (index & slider)
            forecastBar.setVisibility(View.VISIBLE);
            iconForecastContainer.setSelected(true);
            iconForecast.setImageResource(R.drawable.icon_comparative_traffic);
            if (routesInfo != null) {
                bestTimeButton.setVisibility(View.VISIBLE);
            }
        }

        // Forecast time changes arrive in onForecastTimeSelected, which forwards the time to the
        // map and forces a route refresh.
        forecastBar.setTimeSelectedListener(this);
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in);
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out);
        // The same slide animations are reused by ForecastBarClickListener for the best-time
        // button.
        forecastBar.setInOutAnimation(inAnimation, outAnimation);

        segmentedControl = (SegmentedControl) findViewById(R.id.segmented_control);
        segmentedControl.setOnSegmentClickListener(this);
        messageBox = (MsgBoxController) findViewById(R.id.messageBox);
        if (messageBox != null) {
            // Tells the message box which screen hosts it; clicks on its action come back through
            // handleMessageBoxClick.
            messageBox.withinPage = MsgBoxController.WithinPage.JALTEREN_MAP;

            messageBox.setEventListener(new MsgBoxController.IMessageBoxEventsListener() {
                @Override
                public void onActionClicked(final Bundle bundle) {
                    handleMessageBoxClick(bundle);
                }
            });
        }

        // Uses the application context so the manager outlives this activity; the message box
        // receiver is registered on it in onStart and unregistered in onStop.
        broadcastManager = LocalBroadcastManager.getInstance(JalterenApplication.getAppContext());

        Bundle extras = intent.getExtras();
        // Must run after mapView, segmentedControl and the toasts are found, because a demo launch
        // calls setRoutes, mapView.setRoutes and segmentedControl.setRoutes and replaces
        // routesInfo.
        bDemoRoute = isMapLaunchForDemoRoute(extras);

        // Building the UsersAroundMeResponseHandler to be used and populating with Callback.
        toastDeterminingLocation.show();
        usersAroundMeResponseHandler = new UsersAroundMeResponseHandler(this);

        boolean mapRestored = false;

        if (extras != null) {
            // Restores the follow-me preference and zoom saved by onPause so the camera matches
            // the previous visit.
            mapRestored = extras.getBoolean(BUNDLE_KEY_MAP_RESTORE, false);
            if (mapRestored) {
                UserPreferences.setFollowMeOnMap(Globals.isMainMapFollowMeEnabled());
                mapView.moveCameraTo(Globals.getMainMapZoomLevel(), false);
            }
        }

        this.trafficIndexView = (TrafficIndexView) findViewById(R.id.traffic_index_view);
        // Comparative traffic tiles are switched off on every entry to the map, and again in
        // onStop.
        UserPreferences.setTrafficTileComparativeModeEnabled(false);

        if (!bDemoRoute) {
            if (routesInfo != null) {
                // Follow-route mode is switched on once the first route result reaches setRoutes.
                enableFollowRouteModeOnComplete = true;
                toastCalculatingRoute.show();
                mapView.setDestinationPoint(GeoUtils.geoPointToLatLng(routesInfo.getLocationEntity().getGeoPoint()));
                mapView.setOnRouteBoundsReadyListener(this);
                // Selected route index comes from the intent, defaulting to the first route.
                routesInfo.setSelectedRoute(intent.getIntExtra(IntentFactory.SELECTED_ROUTE, 0));
                appBar.setCurrentMode(AppBar.Mode.Route);
            } else {
                boolean isSearchMode = intent.getBooleanExtra(IntentFactory.MAP_SEARCH_MODE, false);
                appBar.setCurrentMode(isSearchMode ? AppBar.Mode.MapSearch : AppBar.Mode.Map);
            }
        } else {
            // In the demo branch routesInfo was built from the extras by isMapLaunchForDemoRoute,
            // so the destination is always present here.
            mapView.setDestinationPoint(GeoUtils.geoPointToLatLng(routesInfo.getLocationEntity().getGeoPoint()));
            mapView.setOnRouteBoundsReadyListener(this);
        }

        // Starts the stack in free view when nothing else set a state during setup.
        if (stateController.getCurrentState() == null) {
            final MapStateInfo state = MapStateController.createFreeViewState();
            stateController.resetToState(state);
        }

        // Fills the shared display metrics object used elsewhere for size calculations.
        getWindowManager().getDefaultDisplay().getMetrics(Utility.metrics);

        if (UserPreferences.getDirectionUpOnMap()) {
            // Replays a tap on the direction-up icon: compassMode is still false, so the listener
            // switches it on, enables rotation, shows the toast and reports the analytics event
            // just as a user tap would.
            iconDirectionUpContainer.performClick();
        }

        this.shareFacebook = new ShareOnFacebook(this, null);
        this.burgerMenu = (BurgerMenu) findViewById(R.id.burger_menu);
        // iconContainer must be found before updateLayoutForOrientation, which resizes it and
        // reads its height for map padding.
        this.iconContainer = findViewById(R.id.map_controls_container);

        // Show the alert popup when the map was launched from an alert.
        verifyAlertLaunch(intent);

        Utility.DeviceOrientation = getResources().getConfiguration().orientation;
        // Applies the orientation layout once at startup; later rotations arrive through
        // onConfigurationChanged.
        updateLayoutForOrientation(getResources().getConfiguration());
    }

    /**
     * Returns true only when extras carry JALTEREN_SDK_DEMO equal to "JALTEREN". In that case the route
     * and destination come from the extras, and routesInfo is replaced. Missing numeric extras
     * read as 0.
     */
    private boolean isMapLaunchForDemoRoute(Bundle extras) {
        if (extras != null) {
            String strDemo = extras.getString("JALTEREN_SDK_DEMO");
            boolean requestDynamicRoutes = ((strDemo != null) && strDemo.equals("JALTEREN"));

            //handler for Jalteren demo app
            if (requestDynamicRoutes) {
                final RouteEntity route = new RouteEntity();

                // The route id travels as a long but RouteEntity stores an int, so it is narrowed
                // here.
                long lRouteId = extras.getLong("route_id");
                route.setRouteId((int) lRouteId);

                int uncongestedTravelTime = extras.getInt("route_unc_travel_time");
                route.setTravelTimeUncongested(uncongestedTravelTime);
                String routePolyline = extras.getString("route_line");
                // Route geometry arrives as an encoded polyline string; decodePoints turns it into
                // indexed E6 points.
                ArrayList<RouteEntity.RoutePoint> points = decodePoints(routePolyline);
                route.setRoutePoints(points);
                int travelTime = extras.getInt("route_travel_time");
                route.setTravelTime(travelTime);

                int qualityID = extras.getInt("route_quality");
                route.setRouteQualityId(qualityID);

                float fDistance = (float) extras.getDouble("route_total_distance");
                route.setDistance(fDistance);

                RoutesCollection routes = new RoutesCollection(0);
                routes.add(new JalterenRoute(route));
                // setRoutes applies the collection only if routesInfo is already non-null from the
                // intent; either way the map and segmented control get the demo routes directly on
                // the next lines.
                setRoutes(routes);
                demoRoutes = routes;

                //set forecast time
                demoRoutes.departureTime = Calendar.getInstance().getTimeInMillis();
                mapView.setRoutes(demoRoutes, 0);
                segmentedControl.setRoutes(demoRoutes, demoRoutes.departureTime);

                // Zooms after ROUTE_UPDATE_DELAY so the routes are on the map first; the null
                // check skips the zoom if demoRoutes was cleared in the meantime.
                uiThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (demoRoutes != null) {
                            zoomToRoutes();
                        }
                    }
                }, ROUTE_UPDATE_DELAY);

                //parse destination
                String placeName = extras.getString("place_name");
                double latitude = extras.getDouble("place_latitude");
                double longitude = extras.getDouble("place_longitude");
                int placeTypeInt = extras.getInt("place_type");

                LocationEntity locEnt = new LocationEntity();
                locEnt.setLocationName(placeName);
                locEnt.setLatitude(latitude);
                locEnt.setLongitude(longitude);
                // Place type is stored in the extras as an int and converted back through the
                // enum's own valueOf.
                locEnt.setPlaceType(Enums.PlaceType.valueOf(placeTypeInt));

                // Replaces any route info from MAP_ROUTES_INFO, so the demo destination wins, with
                // the single demo route selected.
                routesInfo = new MapRoutesInfo(locEnt);
                routesInfo.setSelectedRoute(0);

                return true;
            }
        }

        return false;
    }

    private void handleMessageBoxClick(final Bundle b) {
        // A missing action id reads as 0 and maps to the first MessageAction constant; an id
        // outside the enum range would throw from values()[].
        final int actionView = b.getInt("click_action_id", 0);
        MessageBoxBroadcasts.MessageAction actionEnum = MessageBoxBroadcasts.MessageAction.values()[actionView];
        // Only OpenGPSSettings has an action; every other value just closes the box below.
        switch (actionEnum) {
            case OpenGPSSettings:

                IntentFactory.sendLocationServicesIntent(this);
                break;
        }
        // The box is dismissed after any click, whichever action it carried.
        messageBox.dismiss();
    }

    // Decodes an encoded polyline; coordinates are scaled by 10 to E6 units.
    private ArrayList<RouteEntity.RoutePoint> decodePoints(String encoded_points) {
        // Decodes the standard encoded polyline format: each coordinate is a delta from the
        // previous one, packed into 5-bit groups with 63 added to each character.
        ArrayList<RouteEntity.RoutePoint> out = new ArrayList<RouteEntity.RoutePoint>();

        try {
            int index = 0;
            int pointIndex = 0;
            int lat = 0, lng = 0;
            // Each pass of the loop reads one latitude delta and one longitude delta and emits one
            // point.
            while (index < encoded_points.length()) {
                int b, shift = 0, result = 0;
                do {
                    // Removing the 63 offset gives a 6-bit value: the low 5 bits are data and bit
                    // 0x20 marks that another group follows.
                    b = encoded_points.charAt(index++) - 63;
                    // Groups are little-endian, so each one is shifted 5 bits further left.
                    // Example: values 33 then 2 give 1, then 1 | (2 << 5) = 65.
                    result |= (b & 0x1f) << shift;
                    shift += 5;

                } while (b >= 0x20);
                // Bit 0 holds the sign. Example: result 4 is even, giving 4 >> 1 = 2; result 3 is
                // odd, giving ~(3 >> 1) = ~1 = -2; result 65 gives ~32 = -33.
                int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
                // Deltas accumulate, so lat always holds the absolute value of the current point.
                lat += dlat;

                // Both accumulators must be reset before the longitude groups are read, or
                // latitude bits would leak into them.
                shift = 0;
                result = 0;

                do {
                    b = encoded_points.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;

                } while (b >= 0x20);
                int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
                lng += dlng;

                // Polyline values are in 1e-5 degrees; multiplying by 10 gives the 1e-6 (E6) units
                // RoutePoint expects. Example: 3764000 becomes 37640000, i.e. 37.64 degrees.
                RouteEntity.RoutePoint pt = new RouteEntity.RoutePoint(pointIndex++, lat * 10, lng * 10);
                out.add(pt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return out;
    }

    /**
     * Added by zoomToRoutes only when a route fit left a zoom lock. The first zoom event it sees
     * clears the lock and removes this listener, so it acts once per lock.
     */
    private MapChangeListener routeMapChangeListener = new MapChangeListener() {
        @Override
        public void onZoom(int zoomLevel) {
            unlockZoomRoute();
            mapView.removeMapChangeListeners(this);
        }

        @Override
        public void onMapPan() {

        }
    };

    private void initializeToasts() {
        // All three toasts are custom views inside the layout, not system toasts, so they can be
        // shown and dismissed directly.
        toastDeterminingLocation = (JalterenCustomToast) findViewById(R.id.determining_location_toast);
        mapNotificationToast = (JalterenCustomToast) findViewById(R.id.map_notification_toast);
        toastCalculatingRoute = (JalterenCustomToast) findViewById(R.id.calculating_route_toast);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);

        if (bundle != null) {
            // Recenters only when follow-me is on and a saved center exists; a null parcelable
            // leaves the camera as it is.
            if (UserPreferences.getFollowMeOnMap() && bundle.containsKey(BUNDLE_KEY_MAP_CENTER_LOCATION)) {
                Location location = bundle.getParcelable(BUNDLE_KEY_MAP_CENTER_LOCATION);
                if (location != null) {
                    mapView.moveCameraTo(GeoUtils.locationToLatLng(location), true);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Menu opens settings and the key is consumed; Back first closes an open map item popup
        // before the default Back handling runs.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            IntentFactory.openSettings(this);
        } else if (keyCode == KeyEvent.KEYCODE_BACK && popupManager != null && popupManager.hasOpenedDialog()) {
            popupManager.dismissActiveDialog();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Fetch the map center and save it to the state
        Location location = Utility.createLocation(GeoUtils.latLngToGeoPoint(mapView.getMapCenter()));
        // Stores the current map center, which onRestoreInstanceState reads back to recenter the
        // camera.
        outState.putParcelable(BUNDLE_KEY_MAP_CENTER_LOCATION, location);

        // Keep the current user location as well
        location = IBaseInterface.BaseServices.getLocationService().getCurrentLocation();
        outState.putParcelable(BUNDLE_KEY_USER_LOCATION, location);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateLayoutForOrientation(newConfig);

        // The popup manager and the custom route notification popup (a shared instance) both need
        // their layouts recomputed after rotation.
        popupManager.updateLayoutForOrientation();

        CustomRouteNotificationPopup popup = CustomRouteNotificationPopup.getInstance();
        if (popup != null && popup.isShowing()) {
            popup.updateLayout();
        }
    }

    private void updateLayoutForOrientation(Configuration newConfig) {
        // Re-lays out the traffic index, records the orientation for the popup padding logic, then
        // resizes the controls bar and refits the camera.
        trafficIndexView.updateLayout();

        Utility.DeviceOrientation = newConfig.orientation;
        if (customRoutePopup != null && customRoutePopup.isShowing()) {
            customRoutePopup.updateLayout();
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iconContainer.getLayoutParams();
        // The controls height comes from a dimension resource, so a different value per
        // orientation can apply after rotation.
        lp.height = (int) getResources().getDimension(R.dimen.map_control_height);
        iconContainer.setLayoutParams(lp);
        iconContainer.requestLayout();
        // Padding depends on measured view heights, which is why setMapPadding runs after a delay.
        setMapPadding();

        // re-fit the routes for the new orientation
        if (routesInfo != null && stateController.getCurrentState().getFollowRouteEnabled()) {
            zoomToRoutes();
        }

        // In follow-me mode the camera re-centres on the last known position after rotation.
        if (stateController.getCurrentState().getFollowMeEnabled() && Globals.hasLocation) {
            mapView.moveCameraTo(GeoUtils.geoPointToLatLng(Globals.getCurrentLocation()), true);
        }
    }

    private void setMapPadding() {
        // Waits 500 ms so segmentedControl and iconContainer have measured heights after a layout
        // pass. Example: a 120 px segmented control and 200 px controls bar give padding (0, 120,
        // 0, 200).
        uiThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect padding = new Rect(0, 0, 0, 0);
                // Without the visibility check a hidden segmented control would still add its
                // height as top padding.
                if (segmentedControl != null && segmentedControl.getVisibility() == View.VISIBLE) { //check for visibility is necessary to avoid extra padding
                    padding.top = segmentedControl.getHeight();
                }
                padding.bottom = iconContainer.getHeight();
                mapView.setMapPadding(padding);
            }

        }, 500);
    }

    @Override
    public void onStart() {
        super.onStart();
        // High-accuracy location is requested only while the map is started; onStop lowers it to
        // balanced power.
        IBaseInterface.BaseServices.getLocationService().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        registerBroadcastReceiver();

        if (forecastBar != null) {
            // Forecast updates run between onStart and onStop, matching stopUpdates there.
            forecastBar.startUpdates();
        }
        mapView.enableCurrentLocation(true);

        // Plain map mode shows the app bar; route mode hides it and shows the segmented control
        // with the route selected by the intent.
        if (routesInfo == null) {
            appBar.setVisibility(View.VISIBLE); //Controls Mode - not hidden, route detail mode - hidden
        } else {
            if (segmentedControl != null) {//dont refresh routes here. should be refreshed in onresume
                segmentedControl.setActive(routesInfo.getSelectedRoute());
                appBar.setVisibility(View.GONE); //Controls Mode - not hidden, route detail mode - hidden
                segmentedControl.setVisibility(View.VISIBLE); //Controls Mode - hidden, route detail mode - visible
            }
        }
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("msg_show_error");
        filter.addAction("msg_hide_error");
        // Routes the message box show/hide broadcasts to its receiver; onStop unregisters the same
        // receiver.
        broadcastManager.registerReceiver(messageBox.broadcastReceiver, filter);
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Any open popup belongs to the previous intent, so it is released before the new intent
        // is handled.
        popupManager.release();

        verifyAlertLaunch(newIntent);
        enableShareEta(false);
        // A new intent fully replaces the route info, so the screen can switch between plain map
        // and route modes while staying on top.
        routesInfo = newIntent.getParcelableExtra(IntentFactory.MAP_ROUTES_INFO);
        if ((routesInfo != null) && (routesInfo.getLocationEntity() == null)) {
            // Route info without a destination can't be shown on the map.
            routesInfo = null;
            Toast.makeText(JalterenMapActivity.this, R.string.toast_map_unable_to_get_route, Toast.LENGTH_SHORT).show();
        }

        Bundle extras = newIntent.getExtras();
        // Demo detection runs again, since the new intent may carry demo extras or none.
        bDemoRoute = isMapLaunchForDemoRoute(extras);
        if (extras != null) {
            boolean mapRestored = extras.getBoolean(BUNDLE_KEY_MAP_RESTORE, false);
            if (mapRestored) {
                UserPreferences.setFollowMeOnMap(Globals.isMainMapFollowMeEnabled());
                mapView.moveCameraTo(Globals.getMainMapZoomLevel(), false);
            } else {
                // Without a restore request the saved center is cleared, so onResume falls back to
                // the current location.
                Globals.setMapCenter(null);
            }
        }

        final MapStateInfo currentState = stateController.getCurrentState();

        // Switching to plain map mode: routes are cleared, the segmented control is hidden and its
        // height is removed from the top padding by hand, since setMapPadding isn't called here.
        if (routesInfo == null) { //mode change to "Free Chose Location Mode"
            appBar.setVisibility(View.VISIBLE);
            mapView.setRoutes(null, 0);
            enableFollowRouteModeOnComplete = false;
            boolean isSearchMode = newIntent.getBooleanExtra(IntentFactory.MAP_SEARCH_MODE, false);
            appBar.setCurrentMode(isSearchMode ? AppBar.Mode.MapSearch : AppBar.Mode.Map);

            if (segmentedControl != null) {
                segmentedControl.setRoutes(null, 0L);
                if (segmentedControl.getVisibility() == View.VISIBLE) {
                    Rect padding = mapView.getMapPadding();
                    padding.top -= segmentedControl.getHeight();
                    mapView.setMapPadding(padding);
                }
                segmentedControl.setVisibility(View.GONE);
            }
            // Leaving route mode while following the route moves the camera to follow me, or to
            // free view when no fix exists.
            if (currentState.getFollowRouteEnabled()) {
                this.enableFollowRoute(false);
                MapStateInfo state = MapStateController.createFollowMeState();//dont reset to followme if location  not there
                this.stateController.resetToState(state);

                if (Globals.hasLocation) {
                    enableFollowMe(true);
                } else {
                    enableFreeView(true);
                }
            }
        } else {//routesInfo != null mode change to "Route Detail Mode"
            // Switching to route mode: the destination and bounds listener are set as in onCreate,
            // and top padding grows by the app bar height when the segmented control becomes
            // visible.
            appBar.setCurrentMode(AppBar.Mode.Route);
            mapView.setOnRouteBoundsReadyListener(this);
            mapView.setDestinationPoint(GeoUtils.geoPointToLatLng(routesInfo.getLocationEntity().getGeoPoint()));
            routesInfo.setSelectedRoute(newIntent.getIntExtra(IntentFactory.SELECTED_ROUTE, 0));
            enableFollowRouteModeOnComplete = true;
            toastCalculatingRoute.show();
            if (segmentedControl != null) {
                appBar.setVisibility(View.GONE);
                segmentedControl.setActive(routesInfo.getSelectedRoute());
                if (segmentedControl.getVisibility() == View.GONE) {
                    Rect padding = mapView.getMapPadding();
                    padding.top += appBar.getHeight();
                    mapView.setMapPadding(padding);
                }
                segmentedControl.setVisibility(View.VISIBLE);
            }
            // Forced, so the three-minute throttle doesn't stop the first request for the new
            // destination.
            refreshRoutes(true, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Passes this activity as the map-ready listener; onGoogleMapReady builds mockMapView,
        // which many later calls use.
        mapView.initIfNeeded(this);
        // Re-registered on every resume, so each return to the map waits for a fresh fix to
        // refresh routes and show the community summary.
        registerFirstFixListener();

        if (this.burgerMenu != null) {
            this.burgerMenu.setSelectedItem(BurgerMenu.BurgerMenuItemType.MAP);
        }

        if (routesInfo != null) {
            // Non-forced: a resume within three minutes of the last request only reapplies the
            // buffered routes.
            refreshRoutes(false, true);
            resetRefreshRoutesTimer();
        }

        // restore map rotation in direction-up mode
        if (compassMode) {
            mapView.enableRotation(true);
        }

        if (forecastBar != null) {
            // The forecast time may have changed on another screen, so it is reloaded and the
            // best-time button is shown for a non-zero time in route mode.
            forecastBar.restoreSelectedTime();
            if ((forecastBar.getSelectedTime() != 0) && (routesInfo != null))
            {
                bestTimeButton.setVisibility(View.VISIBLE);
            }
        }
        mapView.enableIncidents(IncidentsController.hasIncidentsEnabled());
        mapView.enableGasStations(UserPreferences.getShowGasStationsFlag());
        mapView.enableCameras(UserPreferences.getShowCamerasFlag());

        ViewServer.get(this).setFocusedWindow(this);

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jalteren_notification_alert_on_map");
        intentFilter.addAction("jalteren_pre_trip_notification");
        // Alert broadcasts are handled only while the map is resumed; onPause unregisters this
        // receiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(AlertsReceiver, intentFilter);

        JalterenDebug.LogD("Enabling location updates for current location overlay");

        mapView.refreshCameras();

        mapView.refreshGasStations();
        mapView.startAutoUpdates();
        // onPause removes all map change listeners, including this one and routeMapChangeListener,
        // so the activity is added back on every resume.
        mapView.addMapChangeListener(this);

        if (routesInfo == null) {
            // In plain map mode the camera goes to the center saved in onPause, or to the current
            // location when none is saved.
            GeoPoint lastLocation = Globals.getMapCenter();

            if (lastLocation == null) {
                lastLocation = Globals.getCurrentLocation();
            }

            if (lastLocation != null) {
                mapView.moveCameraTo(GeoUtils.geoPointToLatLng(lastLocation), false);
            }
        }

        bindIvrControl();

        // Dismisses or raises the location services message to match the current setting.
        if (Globals.areLocationServicesEnabled) {
            messageBox.dismissByType(MessageBoxBroadcasts.ErrMessageType.LocationSevices);
        } else {
            MessageBoxBroadcasts.sendLocationServicekError();
        }
    }

    @Override
    public void onPause() {
        System.gc();

        // Listeners and the first fix listener are removed first, so no map callback runs while
        // the state is saved below.
        mapView.removeAllMapChangeListeners();
        unregisterFirstFixListener();
        // The center, follow-me flag and zoom saved here are what a restore launch reads back in
        // onCreate and onNewIntent.
        Globals.setMapCenter(GeoUtils.latLngToGeoPoint(mapView.getMapCenter()));
        Globals.setMainMapFollowMeEnabled(UserPreferences.getFollowMeOnMap());
        Globals.setMainMapZoomLevel(mapView.getZoomLevel());

        // The auto-refresh timer only runs while resumed; onResume restarts it in route mode.
        stopRefreshRoutesTimer();

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(AlertsReceiver);
        // The share dialog is closed so it doesn't outlive the visible screen.
        if (shareDialog != null) {
            shareDialog.dismiss();
        }

        mapView.onPause();
        mapView.stopAutoUpdates();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Rotation is turned off while stopped; onResume turns it back on in compass mode.
        if (compassMode) {
            mapView.enableRotation(false);
        }

        if (mapView.getSingleMapItemOverlay() != null) {
            mapView.getSingleMapItemOverlay().release();
        }

        if (forecastBar != null) {
            forecastBar.stopUpdates();
        }

        // Comparative tiles are turned off on leaving, matching the reset in onCreate.
        UserPreferences.setTrafficTileComparativeModeEnabled(false);
        mapView.enableCurrentLocation(false);
        if (mockMapView != null) {
            // The zoom level is saved only once the map is ready and mockMapView exists.
            UserPreferences.setLastZoomLevel(mockMapView.getCurrentZoomLevel());// remember the user's map zoom level
        }

        popupManager.release();
        // Restores the balanced location priority that onStart raised to high accuracy.
        IBaseInterface.BaseServices.getLocationService().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        broadcastManager.unregisterReceiver(messageBox.broadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ViewServer.get(this).removeWindow(this);

        if (forecastBar != null) {
            forecastBar.setTimeSelectedListener(null);
            forecastBar = null;
        }
        PhsManager.getInstance().shutdown();

        // The custom route popup is a shared instance, so it is dismissed here as well as shown
        // from verifyAlertLaunch.
        CustomRouteNotificationPopup.getInstance().dismiss();
        AnalyticsAssistant.endSession(this);

        // Unbinding drawables from the root layout releases the bitmaps held by this screen's
        // views.
        Utility.unbindDrawables(findViewById(R.id.root_layout_jalteren_map));

        mapView.release();
        // release lets the map view free its own resources before the forwarded onDestroy.
        mapView.onDestroy();
        System.gc();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
        System.gc();
    }

    // endregion

    // region Activity Result

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ActivityRequest.RequestCode.REQUEST_CREATE_USER_INCIDENT.code()) {
                // A missing type reads as 0, which no case matches, so the default branch skips
                // reporting.
                int type = data.getIntExtra("IncidentType", 0);
                Enums.RoadSide side = Enums.RoadSide.valueOf(data.getIntExtra("IncidentSide", -1));

                Location location = data.getParcelableExtra("IncidentLocation");
                // A report without a location is dropped, and nothing is drawn or shared.
                if (location == null) {
                    JalterenDebug.LogW("Attempt to report incident when current location is not available! Terminating");
                    return;
                }

                Address address = data.getParcelableExtra("IncidentAddress");

                Enums.ShareMethod sharing = Enums.ShareMethod.valueOf(data.getIntExtra("IncidentShare", -1));
                long reportedTime = data.getLongExtra("IncidentReportTime", 0);

                // Incidents are turned on so the user's own report shows even if the incidents
                // layer was off.
                mapView.enableIncidents(true);
                switch (type) {
                    case 4: { // accident
                        mapView.getIncidentOverlay().reportAccident(location, side, address);
                        shareIncident(sharing, type, address, reportedTime);
                        break;
                    }

                    case 1: { // construction
                        mapView.getIncidentOverlay().reportConstruction(location, side, address);
                        shareIncident(sharing, type, address, reportedTime);
                        break;

                    }
                    case 8: { // hazard
                        mapView.getIncidentOverlay().reporthazard(location, side, address);
                        shareIncident(sharing, type, address, reportedTime);
                        break;

                    }
                    case 6: { // police
                        mapView.getIncidentOverlay().reportPolice(location, side, address);
                        shareIncident(sharing, type, address, reportedTime);
                        break;
                    }
                    case -2: { // wrong traffic
                        // For a wrong-traffic report the collected data is uploaded under the
                        // vehicle id, the traffic is redrawn and a thank-you toast names the user
                        // or falls back to the anonymous label.
                        new PhsUploader(PhsManager.getInstance()).upload(UserPreferences.getVehicleId());

                        // Redraw traffic
                        mapView.setWrongTrafficColor();
                        String userName = UserPreferences.getCommunityName();
                        if (null == userName || userName.length() == 0) {
                            userName = getString(R.string.anonymous);
                        }
                        String msg = String.format(getString(R.string.android_toast_traffic_wrong_thank_you), userName);

                        Toast.makeText(JalterenMapActivity.this, msg, Toast.LENGTH_LONG).show();

                        break;
                    }
                    default: {
                        // skip sharing
                        break;
                    }
                }// end report incident switch {...
            } else if (requestCode == ActivityRequest.RequestCode.REQUEST_SET_FAVOURITE.code() && data != null) {
                final String id = data.getStringExtra("jalteren_share_eta_favorite");
                // An empty or missing favorite id clears the favorite info; the updated location
                // is then sent to the locations manager.
                routesInfo.getLocationEntity().setFavoriteInfo(TextUtils.isEmpty(id) ? null : new LocationFavoriteInfo(id));
                LocationsManagerAdapter.getInstance(JalterenMapActivity.this).requestUpdateLocationByLocationId(routesInfo.getLocationEntity(), null);
            } else if (requestCode == ActivityRequest.RequestCode.REQUEST_CONFIRM_USER_INCIDENT.code()) {
                // Show ActionFeedback after activity launched after user logged in.
                getSupportFragmentManager().beginTransaction().add(R.id.notification_place_holder, new FragmentActionFeedback()).commit();
            }
        } else if (resultCode == ActivityRequest.ResponseCode.DELETE_USER_INCIDENT.code() && data != null) {
            // Deletion is signalled by a custom result code, not RESULT_OK, and carries the
            // incident to remove by id and version.
            IncidentObject incident = data.getParcelableExtra(IntentFactory.INCIDENT_OBJECT);
            mapView.getIncidentOverlay().deleteIncident(incident.id, incident.version);
        }
    }

    private void shareIncident(Enums.ShareMethod sharing, final int reportedType, Address incidentLocation, long reportedTime) {
        // Every share method passes -1 as the second argument; a method with no case here shares
        // nothing.
        switch (sharing) {
            case SMS:
                Share.ShareOnSMS(this, reportedType, -1, incidentLocation, reportedTime);
                break;
            case Twitter:
                Share.ShareOnTwitter(this, reportedType, -1, incidentLocation, reportedTime);
                break;
            case Facebook:
                shareFacebook.ShareIncident(reportedType, -1, incidentLocation, reportedTime);
                break;
            case EMAIL:
                Share.ShareOnEmail(this, reportedType, -1, incidentLocation, reportedTime);
                break;
            default:
                // do nothing
                break;
        }
    }

    // endregion

    // region Map View Notifications
    @Override
    public void onMapPan() {
        // Any pan leaves follow-me or follow-route mode for free view, then updates the region and
        // the traffic index from the new center.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GeoPoint mapCenter = GeoUtils.latLngToGeoPoint(mapView.getMapCenter());

                // user panned the map
                MapStateInfo currentState = stateController.getCurrentState();

                if (currentState.getFollowMeEnabled() || currentState.getFollowRouteEnabled()) {
                    MapStateInfo state = MapStateController.createFreeViewState();

                    stateController.resetToState(state);

                    enableFreeView(true);
                }

                // update the current region from the map center
                int longitude = mapCenter.getLongitudeE6();
                if (!LocationService.isLocationSimulated()) {
                    // The region follows the map center's longitude in E6 units; with a simulated
                    // location it comes from the current location's longitude cast to int.
                    CsDataStore.getInstance().setRegion(longitude);
                } else {
                    CsDataStore.getInstance().setRegion((int) getLocationService().getCurrentLocation().getLongitude());
                }
                trafficIndexView.onMapChange(mockMapView);
            }
        });
    }

    @Override
    public void onZoom(final int level) {
        // Non-forced, so zooming inside the three-minute window just reapplies the buffered routes
        // after ROUTE_UPDATE_DELAY.
        refreshRoutes(false, false);

        // Traffic is drawn only up to the maximum traffic zoom level, so zooming in past it shows
        // a hint to zoom out.
        if (level > ZoomLevelManager.getMaxTrafficZoomLevel()) {
            Toast.makeText(JalterenMapActivity.this, R.string.toast_map_zoom_out_to_see_traffic, Toast.LENGTH_SHORT).show();

        }
        trafficIndexView.onMapChange(mockMapView);

        // user zoomed the map => disable follow route
        if (!isZoomRouteLocked() && stateController.getCurrentState().getFollowRouteEnabled()) {
            MapStateInfo state = MapStateController.createFreeViewState();
            this.enableFollowRoute(false);
            this.enableFreeView(true);
            stateController.resetToState(state);
        }
    }

    @Override
    public void onAppBarAddPlaceClicked() {

    }

    @Override
    public void onAppBarBackClicked() {
        // Calls the framework's Back directly, not this class's onBackPressed, which itself calls
        // this method; that avoids an endless loop.
        super.onBackPressed();
    }

    @Override
    public void onAppBarCustomIconClicked() {
        // Refreshes traffic and incidents; in route mode the first route is selected and routes
        // are requested with a forced refresh that ignores the throttle.
        AnalyticsAssistant.reportEvent(AnalyticsEvent.MAP_REFRESH);
        refreshTraffic();
        if (mapView.getIncidentOverlay() != null) {
            mapView.getIncidentOverlay().forceRefresh();
        }

        if (routesInfo != null) {
            routesInfo.setSelectedRoute(0);
            refreshRoutes(true, true);
        }
    }

    @Override
    public void onShareETA() {
        shareETAClicked();
    }

    private void shareETAClicked() {
        // Sharing needs route info, an active segment and no head unit connection; the last check
        // reports its own blocked analytics event.
        if ((routesInfo != null) && (segmentedControl.getActive() != null) && !Utility.isHeadUnitConnected(this, AnalyticsEvent.MAP_SHAREROUTE_BLOCKED)) {
            AnalyticsAssistant.reportEvent(AnalyticsEvent.MAP_SHAREROUTE_ACTIONSHEET);

            final RouteEntity routeEntity;
            // For a custom route its dynamic route entity is shared when present, otherwise the
            // entity of the active route itself.
            if (segmentedControl.getActive().isCustom() && ((CustomRoute) segmentedControl.getActive()).getDynamicRouteEntity() != null) {
                routeEntity = ((CustomRoute) segmentedControl.getActive()).getDynamicRouteEntity();
            } else {
                routeEntity = segmentedControl.getActive().getRouteEntity();
            }

            if (routeEntity != null) {
                // The dialog is created once and reused; onPause dismisses it.
                if (shareDialog == null) {
                    shareDialog = new ShareETADialog(this);
                }

                shareDialog.setMessageInfo(this, routesInfo.getLocationEntity().getPlaceType(), routesInfo.getLocationEntity(), routeEntity, forecastBar.getSelectedTime());
                shareDialog.showPopUp();
                shareDialog.setFavoriteInfo(routesInfo.getLocationEntity().getLocationId(), routesInfo.getLocationEntity().getFavoriteInfo());
            }
        }
    }

    // endregion

    // region Map State Controller Notifications
    @Override
    public void onMapStateChanged(final MapStateInfo state) {
        // Applies the state's padding, zoom and center in that order; each is skipped when unset
        // (null padding or center, zoom of 0 or less).
        if (state.getMapPadding() != null) {
            mapView.setMapPadding(state.getMapPadding());
        }

        if (state.getMapZoomLevel() > 0.0f) {
            mapView.moveCameraTo(state.getMapZoomLevel(), true);
        }

        if (state.getMapCenter() != null) {
            mapView.moveCameraTo(GeoUtils.geoPointToLatLng(state.getMapCenter()), true);
        }

    }

    // endregion

    // region Map Items Refresh

    @Override
    public void onMapItemsRefresh() {
        // currently no refresh is needed for clicked items
    }

    // endregion

    // region Map Items Popup Manager Notifications
    @Override
    public void onMapItemsPopupOpened(MapItem item) {
        // Takes a snapshot of the current camera into the top state and pushes a copy, so
        // onMapItemsPopupClosed can pop back to exactly this view.
        MapStateInfo curState = stateController.getCurrentState();
        curState.setMapCenter(GeoUtils.latLngToGeoPoint(mapView.getMapCenter()));
        curState.setMapZoomLevel(mapView.getGoogleMap().getCameraPosition().zoom);
        curState.setMapPadding(mapView.getMapPadding());

        stateController.addState(curState.clone());

        // The controls bar is hidden while a popup is open and shown again on close.
        iconContainer.setVisibility(View.GONE);
        // The popup's size is only known on its first draw, so a one-shot pre-draw listener sets
        // the padding then.
        mockMapView.getPopupManager().getDialogContent().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so the padding is set once per popup.
                mockMapView.getPopupManager().getDialogContent().getViewTreeObserver().removeOnPreDrawListener(this);
                Rect padding = new Rect(0, 0, 0, 0);
                // The controls bar was hidden just above, so bottom padding stays 0 unless the bar
                // is visible again by draw time.
                if (iconContainer.getVisibility() == View.VISIBLE)
                    padding.bottom = iconContainer.getHeight();
                // In landscape the popup sits beside the map and adds left padding; in portrait it
                // adds top padding equal to its height.
                if (Utility.DeviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    padding.left = mockMapView.getPopupManager().getDialogContent().getWidth();
                } else {
                    padding.top = mockMapView.getPopupManager().getDialogContent().getHeight();
                }
                mapView.setMapPadding(padding);
                // Returning false cancels this draw pass, so the next frame is drawn with the new
                // padding.
                return false;
            }
        });
    }

    @Override
    public void onMapItemsPopupMarkerChanged() {

    }

    @Override
    public void onMapItemsPopupFindClick(MapItem item) {
        MapStateInfo currentState = stateController.getCurrentState();

        // Free view is shown on screen before the state changes, so the camera stops following
        // before it moves to the item.
        if (currentState.getFollowMeEnabled() || currentState.getFollowRouteEnabled()) {
            this.enableFreeView(true);
        }

        MapStateInfo state = new MapStateInfo();
        state.setFollowMeEnabled(false);
        state.setFollowRouteEnabled(false);

        GeoPoint newCenter;
        // An item with a parent is centered on the parent's point, otherwise on its own point.
        if (item.getParent() != null) {
            newCenter = item.getParent().getPoint();
        } else {
            newCenter = item.getPoint();
        }

        state.setMapCenter(newCenter);
        // Replaces the top state pushed when the popup opened, so closing the popup restores the
        // state under it, not the view before the find.
        stateController.replaceTop(state);
    }

    @Override
    public void onMapItemsPopupDeleteClick(MapItem item) {
        // Only the four user-reportable incident types can be deleted, by id and the incident's
        // version.
        switch (item.getType()) {
            case Accident:
            case Police:
            case Construction:
            case Hazard:
                // Delete user-reported incident if it's available
                IncidentMapItem incident = (IncidentMapItem) item;
                mapView.getIncidentOverlay().deleteIncident(item.getId(), incident.getDataItem().version);
                break;

            default:
                // No delete available for other item types
                break;
        }
    }

    @Override
    public void onMapItemsPopupClosed(MapItem item) {
        MapStateInfo previousState = stateController.getCurrentState();
        // Pops the popup's state; comparing the follow flags before and after tells whether a
        // follow mode has to be switched back on.
        stateController.restoreState();
        iconContainer.setVisibility(View.VISIBLE);
        MapStateInfo currentState = stateController.getCurrentState();

        // Follow-me is enabled again, with a toast, only when the restored state has it and the
        // popup state didn't; follow-route is handled the same way.
        if (currentState.getFollowMeEnabled() && (currentState.getFollowMeEnabled() != previousState.getFollowMeEnabled())) {
            mapNotificationToast.setText(R.string.toast_map_follow_me_enabled);
            mapNotificationToast.show(true);
            this.enableFollowMe(true);

        } else if (currentState.getFollowRouteEnabled() && (currentState.getFollowRouteEnabled() != previousState.getFollowRouteEnabled())) {
            this.enableFollowRoute(true);
            mapNotificationToast.setText(R.string.toast_map_follow_route_enabled);
            mapNotificationToast.show(true);
        }

        // The single-item overlay drawn for the popup is released once the popup closes.
        if (mapView.getSingleMapItemOverlay() != null) {
            mapView.getSingleMapItemOverlay().release();
        }
    }

    // endregion

    // region Routes Refresh

    protected void refreshTraffic() {
        mapView.refreshTraffic();
    }

    protected void refreshRoutes(final boolean isForced, final boolean notifyUserAboutFailure) {
        // The route info is captured now, so the posted runnable uses it even if routesInfo
        // changes before it runs.
        final MapRoutesInfo finalRoutesInfo = routesInfo;

        // No refresh for demo route
        if ((finalRoutesInfo != null) && (!bDemoRoute)) { // No need to update at destination

            // At the destination only a forced refresh makes a request.
            if (isForced || !mapView.isReachedDestination()) {
                // Throttle example: a non-forced call 60 s after the last request gives 60000 <
                // 180000, so it only reapplies routesBuffer after ROUTE_UPDATE_DELAY; a call after
                // 200 s makes a new request.
                if (!isForced && (System.currentTimeMillis() - lastRouteRefreshTs) < REFRESH_ROUTE_THRESHOLD) {
                    uiThread.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (routesBuffer != null) {
                                setRoutes(routesBuffer);
                            }
                        }
                    }, ROUTE_UPDATE_DELAY);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final GeoPoint point = Globals.getCurrentLocation();
                            // The route detail tolerance follows the current zoom level of the map
                            // wrapper created in onGoogleMapReady.
                            final int zoomTolerance = ZoomLevelManager.getTolerance(mockMapView.getCurrentZoomLevel());
                            // Disabled while a request is pending; setRoutes enables it again on
                            // success.
                            bestTimeButton.setEnabled(false);
                            long selectedTime = 0;
                            if (forecastBar != null) {
                                selectedTime = forecastBar.getSelectedTime();
                            }
                            // A destination without a custom route uses dynamic routes from the
                            // current location; otherwise the custom route is requested. Both
                            // report back through onComplete or onError.
                            if (finalRoutesInfo.getCustomRoute() == null) {
                                DynamicRouteManager.getInstance().requestRoutePoints(point, finalRoutesInfo.getLocationEntity(), selectedTime, JalterenMapActivity.this, isForced, zoomTolerance,
                                        notifyUserAboutFailure);
                            } else {
                                CustomRouteManager.getInstance().requestRouteOnMap(finalRoutesInfo.getCustomRoute(), selectedTime, zoomTolerance, notifyUserAboutFailure, JalterenMapActivity.this);
                            }

                            // The timestamp and timer reset only on real requests, so throttled
                            // calls never extend the three-minute window.
                            lastRouteRefreshTs = System.currentTimeMillis();
                            resetRefreshRoutesTimer();
                        }
                    });
                }
            }
        }
    }

    private void resetRefreshRoutesTimer() {
        // Any running timer is cancelled first, so at most one refresh timer is active.
        stopRefreshRoutesTimer();
        // The tick interval equals the duration, so no useful ticks happen; only onFinish matters.
        routeRefreshTimer = new CountDownTimer(REFRESH_ROUTE_THRESHOLD, REFRESH_ROUTE_THRESHOLD) { //3 min

            @Override
            public void onTick(long millisUntilFinished) {
                // Nothing to do here
            }

            @Override
            public void onFinish() {
                // request routes
                routesInfo.setSelectedRoute(0);
                refreshRoutes(false, true);
                appBar.enableRefreshButton(false);
            }
        };
        routeRefreshTimer.start();
    }

    protected void stopRefreshRoutesTimer() {
        if (routeRefreshTimer != null) {
            routeRefreshTimer.cancel();
            routeRefreshTimer = null;
        }
    }

    // endregion

    // region Routes Handling
    private void enableFollowMe(final boolean follow) {
        // The icon changes between enabled and plain find-me images to show the state; in compass
        // mode rotation stays on while following.
        mapView.followMe(follow);

        if (follow) {
            iconFollowMeContainer.setSelected(true);
            iconFollowMe.setImageResource(R.drawable.icon_findme_enabled);
        } else {
            iconFollowMeContainer.setSelected(false);
            iconFollowMe.setImageResource(R.drawable.icon_findme);
        }

        // keep rotation when following in compass mode
        if (compassMode && follow)
        {
            mapView.enableRotation(true);
        }
    }

    private void enableFollowRoute(final boolean follow) {
        // Has no effect in plain map mode. The follow-route choice is kept in UserPreferences,
        // which the direction-up listener reads to decide whether to refit the routes.
        if (routesInfo != null) {
            if (follow) {
                UserPreferences.setMaximizeRouteOnMap(true);

                iconFollowMe.setImageResource(R.drawable.icon_maxroute);
                iconFollowMeContainer.setSelected(true);
                zoomToRoutes();
            } else {
                UserPreferences.setMaximizeRouteOnMap(false);

                iconFollowMeContainer.setSelected(false);
                // Turning follow-route off also drops any pending switch, so a later route result
                // won't turn it back on.
                enableFollowRouteModeOnComplete = false;
            }
        }
    }

    private void enableFreeView(final boolean bCall) {
        // A false argument does nothing; every call in this class passes true.
        if (bCall) {
            iconFollowMe.setImageResource(R.drawable.icon_findme);
            iconFollowMeContainer.setSelected(false);
            mapView.followMe(false);
        }
    }

    private void setRoutes(RoutesCollection routes) {
        toastCalculatingRoute.dismiss();
        if (routesInfo != null) {
            // Keeps the selected index in range when the new collection is smaller, e.g. index 2
            // with 2 routes becomes 0.
            if (routesInfo.getSelectedRoute() >= routes.size()) {
                routesInfo.setSelectedRoute(0);
            }

            int i = 0;

            // i advances only for routes that have an entity; a custom route becomes the selection
            // at its position in that count.
            for (JalterenRoute r : routes) {
                RouteEntity entity = r.getRouteEntity();
                if (entity != null) {
                    if (r.isCustom()) {
                        routesInfo.setSelectedRoute(i);
                    }

                    // destination is considered reached
                    if (entity.getDistance() < Constants.YOU_ARE_HERE_THRESHOLD) {
                        routesInfo.setSelectedRoute(0);
                        mapView.setRoutes(routes, routesInfo.getSelectedRoute());
                        segmentedControl.setRoutes(null, 0L);
                        segmentedControl.setActive(0);
                        enableShareEta(false);
                        stopRefreshRoutesTimer();
                        appBar.setCurrentMode(AppBar.Mode.Map);

                        return;
                    }

                    ++i;
                }
            }

            // The pending follow-route switch is applied once, here, on the first usable result.
            if (enableFollowRouteModeOnComplete) {
                stateController.resetToState(MapStateController.createFollowRouteState());
                mapNotificationToast.setText(R.string.toast_map_follow_route_enabled);
                mapNotificationToast.show(true);
                enableFollowRoute(true);
                enableFollowRouteModeOnComplete = false;
            }

            // Routes are pushed to the segmented control and the map with the same selected index,
            // so both show the same route.
            segmentedControl.setRoutes(routes, routes.departureTime);
            segmentedControl.setActive(routesInfo.getSelectedRoute());
            mapView.setRoutes(routes, routesInfo.getSelectedRoute());
            bestTimeButton.setEnabled(true);
            enableShareEta(true);
        }
    }

    private void enableShareEta(boolean enable) {
    }

    // endregion

    // region Routes Notifications
    @Override
    public void onComplete(final RoutesCollection routes, boolean notifyUserAboutFailure) {
        // Buffered before drawing, so throttled refreshes can redraw this result later.
        routesBuffer = routes;
        setRoutes(routes);
    }

    @Override
    public void onError(final CsEvent error, boolean notifyUserAboutFailure) {
        // On failure the buffer is dropped and both toasts closed; the segmented control is greyed
        // out only when the user is to be told.
        routesBuffer = null;
        toastCalculatingRoute.dismiss();
        mapNotificationToast.dismiss();

        bestTimeButton.setEnabled(false);
        if (notifyUserAboutFailure) {
            Toast.makeText(JalterenMapActivity.this, R.string.toast_map_unable_to_get_route, Toast.LENGTH_SHORT).show();
            JalterenDebug.LogE("Looks like CS request failed. Let's grey out segmented control");
            segmentedControl.expireRoutesInfo();
        }
        // Near the destination the map view is marked as arrived, so later non-forced refreshes
        // make no request.
        if (Utility.getDistanceInMilesFromCurrentLatLong(routesInfo.getLocationEntity().getLatitude(), routesInfo.getLocationEntity().getLongitude()) < Constants.YOU_ARE_HERE_THRESHOLD) {
            mapView.setReachedDestination(true);
        }
    }

    // endregion

    // region Zoom notifications

    private void zoomToRoutes() {
        // Posted to the UI thread; it fits the camera only when route info exists and the route is
        // drawn, otherwise it leaves a pending follow-route switch for setRoutes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((routesInfo != null) && mapView.isRouteReady()) {
                    MapStateInfo state = MapStateController.createFollowRouteState();

                    // In compass mode the camera keeps following the user while fitting the route;
                    // otherwise following stops.
                    mapView.followMe(compassMode);

                    // An unmeasured map can't fit bounds, so the call just returns and nothing is
                    // left pending.
                    if ((mapView.getHeight() == 0) || (mapView.getWidth() == 0)) {
                        // Map is not measured yet, we can't succeed
                        return;
                    }

                    mapView.zoomToRoutes(new GoogleMap.CancelableCallback() {

                        // Cancelled and finished fits are handled the same: a mismatch between the
                        // map view's zoom and the camera's, compared as ints, sets the zoom lock,
                        // then follow-route state is set and the route drawn.
                        @Override
                        public void onCancel() {
                            if ((int) mapView.getZoomLevel() != (int) mapView.getMap().getCameraPosition().zoom) {
                                lockZoomRoute();
                                mapView.addMapChangeListener(routeMapChangeListener);
                            }
                            stateController.resetToState(state);
                            mapView.enableRoute(true);
                        }

                        @Override
                        public void onFinish() {
                            if ((int) mapView.getZoomLevel() != (int) mapView.getMap().getCameraPosition().zoom) {
                                lockZoomRoute();
                                mapView.addMapChangeListener(routeMapChangeListener);
                            }
                            stateController.resetToState(state);
                            mapView.enableRoute(true);
                        }
                    });
                } else {
                    enableFollowRouteModeOnComplete = true;
                }
            }
        });
    }

    // endregion

    // region Forecast Time Listener (from ForecastBar UI)
    @Override
    public void onForecastTimeSelected(final long forecastTime) {
        // The map gets the forecast time first, so a forced route request below uses it through
        // forecastBar.getSelectedTime.
        mapView.setForecastTime(forecastTime);
        if (routesInfo == null) {
            enableShareEta(false);
        } else {
            refreshRoutes(true, true);
        }
        appBar.enableRefreshButton(false);
    }
    // endregion

    // region User Feeback submission
    @Override
    public void onSendFeedbackClicked() {
        FeedbackHelper.sendDebugLogs(this, true);
    }

    // endregion

    // region Incidents Popup Changed Notifications
    // ATM these notifications are only for incidents, so we can assume right away that a single
    // map item overlay is in question.
    @Override
    public void onMapItemsPopupActiveItemChanged(MapItem item) {
        // The overlay shows one incident at a time: the old model is released and a copy of the
        // newly active item, at its own point, takes its place.
        if (MapItemsUtils.isIncident(item)) {
            // release old model
            mapView.getSingleMapItemOverlay().release();

            // clone current touched incident
            mapView.getSingleMapItemOverlay().setModel(item.cloneItem(item.getPoint()));
        }
    }

    // endregion

    // region CS Notifications
    /**
     * Requests the community summary (user count) around the current location, at most once
     * every 4 hours.
     */
    private void getCommunitySense() {
        long lastTimeStamp = UserPreferences.getlastCommunitySenseRequestTimeStamp();
        // Requests when no time was ever stored or the silence time has passed. The timestamp is
        // stored only when the toast is shown, so a small count lets the next first fix ask again.
        if ((lastTimeStamp <= 0) || (System.currentTimeMillis() > (lastTimeStamp + Constants.COMMUNTY_SENSE_SILENCE_TIME))) {
            final CsRequest request = new CsRequest(CsRequest.Type.CommunitySummary, Globals.getCurrentLongitudeInt());
            // set region
            request.setParameter("latitude", Globals.getCurrentLatitude());
            request.setParameter("longitude", Globals.getCurrentLongitude());

            // create response handler
            final CsCustomOperation checkOperation = new CsCustomOperation(usersAroundMeResponseHandler, "UserCount");
            checkOperation.execute(request);
        }
    }

    /**
     * Shows a toast if the count of users around is greater than 10.
     *
     * @param userCount
     */
    private void showComunitySenseToast(int userCount) {
        if (userCount > Constants.COMMUNTY_SENSE_MIN_NUMBER) {
            // Reuses the determining-location toast to show the user count, then hides it after
            // the standard auto-dismiss timeout.
            toastDeterminingLocation.setText(getString(R.string.toast_users_around_me, userCount));
            toastDeterminingLocation.show();

            UserPreferences.setlastCommunitySenseRequestTimeStamp(System.currentTimeMillis());

            toastDeterminingLocation.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toastDeterminingLocation.dismiss();
                }
            }, JalterenCustomToast.AUTO_DISMISS_TIMEOUT);
        }
    }

    // endregion

    // BroadcastReceiver to get BackGround and foreground dynamic alert requests.
    BroadcastReceiver AlertsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Broadcasts are passed to the same check used for launch intents, which acts only
                // on intents carrying its alert extras.
                verifyAlertLaunch(intent);
            }
        }
    };

    // Event listener for click of an IVR in the bottom bar
    private final class IVRClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The call popup is created on the first tap and reused after that.
            if (ivrPhoneCallPopup == null) {
                ivrPhoneCallPopup = new IvrPhoneCallPopup(JalterenMapActivity.this);
            }
            ivrPhoneCallPopup.showPopUp();
        }
    }

    private void bindIvrControl() {
        // The bar shows only when IVR is enabled; banner text is replaced only when a non-empty
        // text is set.
        if (Utility.isIVREnabled()) {
            if ((Globals.IVR_PHONE != null) && !TextUtils.isEmpty(Globals.IVR_PHONE.getBannerText())) {
                final TextView bannerText = (TextView) ivrBar.findViewById(R.id.ivr_banner_text);
                bannerText.setText(Globals.IVR_PHONE.getBannerText());
            }
            ivrBar.setVisibility(View.VISIBLE);
        } else {
            ivrBar.setVisibility(View.GONE);
        }

    }

    // region Help Class

    //Listens for singular LocationChanged event, which will be called once during a new launch of map
    class FirstFixListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // Unregistering first makes the listener act once per registration; onResume registers
            // a new one.
            unregisterFirstFixListener();
            toastDeterminingLocation.dismiss();

            getCommunitySense();
            if (routesInfo != null) {
                // In route mode cached route details are cleared if the destination moved, then
                // routes are requested; in plain mode with follow-me saved the camera starts
                // following.
                DynamicRouteManager.getInstance().clearDetailsIfMoved(routesInfo.getLocationEntity().getLocationId());
                refreshRoutes(false, true);
            } else if (UserPreferences.getFollowMeOnMap()) {
                UserPreferences.setMaximizeRouteOnMap(false);
                final MapStateInfo state = MapStateController.createFollowMeState();
                enableFollowMe(true);
                stateController.resetToState(state);

            }

        }

    }

    static final class UsersAroundMeResponseHandler extends CsQuickOperation.WeakReferenceQuickOpHandler<JalterenMapActivity> {

        public UsersAroundMeResponseHandler(final JalterenMapActivity reference) {
            super(reference);
        }

        @Override
        public void onResponse(final CsEvent csEvent, final String rawReponse) {
            // Only a successful response made only of digits is parsed as the user count; anything
            // else is ignored.
            if ((csEvent.EventStatus == CsEvent.Status.Success) && !TextUtils.isEmpty(rawReponse) && TextUtils.isDigitsOnly(rawReponse)) {
                // Gets strong reference so it's null-safe.
                final JalterenMapActivity callback = getDispatcher();
                if (callback != null) {
                    int userCount = Integer.parseInt(rawReponse);

                    callback.showComunitySenseToast(userCount);
                }
            }
        }
    }

    // endregion

    // Listens for taps performed on ForecastImage of the map
    private class ForecastBarClickListener implements View.OnClickListener {
        /**
         * The icon cycles the panel through three states. Forecast bar shown: switch to the
         * traffic index. Index shown: hide both. Neither shown: show the forecast bar, with the
         * best-time button in route mode.
         */
        @Override
        public void onClick(View v) {
            if (!bDemoRoute) {
                forecastBarContainer.setVisibility(View.VISIBLE);//this container holds two views (index & slider)
                if (forecastBar.isShown()) {
                    iconForecastContainer.setSelected(true);
                    iconForecast.setImageResource(R.drawable.icon_comparative_traffic);
                    forecastBar.toggleVisibility();
                    trafficIndexView.toggleVisibility();
                    mapView.refreshTraffic();
                    trafficIndexView.requestContent(mockMapView);
                    // The best-time button slides out with the forecast bar, since it only applies
                    // to forecast times.
                    if (bestTimeButton.isShown()) {
                        bestTimeButton.startAnimation(outAnimation);
                        bestTimeButton.setVisibility(View.GONE);
                    }
                } else if (trafficIndexView.isShown()) {
                    iconForecast.setImageResource(R.drawable.forecast);
                    iconForecastContainer.setSelected(false);
                    trafficIndexView.toggleVisibility();
                    mapView.refreshTraffic();
                    trafficIndexView.requestContent(mockMapView);
                    // Hides the forecast bar directly instead of toggling, since it was already
                    // toggled off in the first branch.
                    forecastBar.setVisibility(View.GONE);
                } else {
                    iconForecastContainer.setSelected(true);
                    forecastBar.toggleVisibility();
                    iconForecast.setImageResource(R.drawable.forecast);
                    if (routesInfo != null)
                    {
                        bestTimeButton.startAnimation(inAnimation);
                        bestTimeButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    // Listens for taps performed on FollowMeImage of the map
    private class FollowMeIconClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Taps cycle the camera mode: follow-me turns into follow-route when a route exists,
            // or free view at the current center; follow-route turns into follow-me only with a
            // fix; free view turns into follow-me.
            GeoPoint mapCenter = GeoUtils.latLngToGeoPoint(mapView.getMapCenter());
            if (stateController.getCurrentState().getFollowMeEnabled()) {
                // User pressed FollowMe when it's active; disable follow me
                enableFollowMe(false);
                MapStateInfo state;
                if (routesInfo != null) {
                    // if route exists in follow me mode, enable route
                    state = MapStateController.createFollowRouteState();
                    mapNotificationToast.setText(R.string.toast_map_follow_route_enabled);
                    mapNotificationToast.show(true);
                    enableFollowRoute(true);
                    AnalyticsAssistant.reportEvent(AnalyticsEvent.MAP_FOLLOWMODE_MAXROUTE, "CompassMode", String.valueOf(compassMode));
                } else {
                    state = MapStateController.createFreeViewState();

                    // Keeps the camera where it is when follow-me is switched off in plain map
                    // mode.
                    state.setMapCenter(mapCenter);
                    enableFreeView(true);

                    AnalyticsAssistant.reportEvent(AnalyticsEvent.MAP_FOLLOWMODE_DISABLED, "CompassMode", String.valueOf(compassMode));
                }

                stateController.resetToState(state);
            } else if (stateController.getCurrentState().getFollowRouteEnabled()) {
                // FollowMe is disabled and FollowRoute is enabled
                if (Globals.hasLocation) // without a location follow me can't be enabled, so stay in follow route
                {
                    AnalyticsAssistant.reportEvent(AnalyticsEvent.MAP_FOLLOWMODE_FOLLOWME, "CompassMode", String.valueOf(compassMode));
                    final MapStateInfo state = MapStateController.createFollowMeState();

                    enableFollowRoute(false);
                    enableFollowMe(true);
                    stateController.resetToState(state);

                    mapNotificationToast.setText(R.string.toast_map_follow_me_enabled);
                    mapNotificationToast.show(true);
                }
            } else {
                //no active state. enable follow me. Same code as above
                MapStateInfo state = MapStateController.createFollowMeState();
                AnalyticsAssistant.reportEvent(AnalyticsEvent.MAP_FOLLOWMODE_FOLLOWME, "CompassMode", String.valueOf(compassMode));
                enableFollowMe(true);
                stateController.resetToState(state);

                mapNotificationToast.setText(R.string.toast_map_follow_me_enabled);
                mapNotificationToast.show(true);

                // In case location services are disabled, remind the user to enable them.
                if (!Globals.areLocationServicesEnabled) {
                    MessageBoxBroadcasts.sendLocationServicekError();
                }
            }
        }
    }

    // Listens for taps performed on DirectionUpIcon of the map
    private class DirectionUpIconClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Toggles between north-up and direction-up, saving the choice in UserPreferences and
            // reporting the current follow-me and route-fit flags with the analytics event.
            if (compassMode) {// change to northup mode and disable compass mode
                iconDirectionUpContainer.setSelected(false);
                iconDirectionUp.setImageResource(R.drawable.icon_north_up);
                compassMode = false;

                HashMap<String, String> args = new HashMap<String, String>();
                args.put("FollowMe", String.valueOf(UserPreferences.getFollowMeOnMap()));
                args.put("MaxRoute", String.valueOf(UserPreferences.getMaximizeRouteOnMap()));
                AnalyticsAssistant.reportEvent(AnalyticsEvent.MAP_ORIENTATIONMODE_NORTHUP, args);

                UserPreferences.setDirectionUpOnMap(false);

                mapNotificationToast.setText(R.string.toast_map_north_up_enabled);
                mapNotificationToast.show(true);

                mapView.enableRotation(false);

            } else {
                HashMap<String, String> args = new HashMap<String, String>();
                args.put("FollowMe", String.valueOf(UserPreferences.getFollowMeOnMap()));
                args.put("MaxRoute", String.valueOf(UserPreferences.getMaximizeRouteOnMap()));
                AnalyticsAssistant.reportEvent(AnalyticsEvent.MAP_ORIENTATIONMODE_DIRECTIONUP, args);

                //rotation is enabled in followme mode.
                if (!UserPreferences.getMaximizeRouteOnMap() && UserPreferences.getFollowMeOnMap()) {
                    mapView.enableRotation(true);
                }

                iconDirectionUpContainer.setSelected(true);
                iconDirectionUp.setImageResource(R.drawable.icon_direction_up);
                compassMode = true;
                // Rotation is enabled in every direction-up case, after the follow-me check above.
                mapView.enableRotation(true);
                UserPreferences.setDirectionUpOnMap(true);

                mapNotificationToast.setText(R.string.toast_map_direction_up_enabled);
                mapNotificationToast.show(true);
            }
            // When route fitting is on, the route is fitted again, since the camera orientation
            // just changed.
            if (UserPreferences.getMaximizeRouteOnMap()) {
                zoomToRoutes();
            }
        }
    }

    public View getAppBar() {
        return appBar;
    }

    @Override
    public void onBurgerMenuIconClicked(View v)
    {
        burgerMenu.toggle();
    }

    @Override
    public void onBackPressed() {
        // Routes the hardware Back through the app bar handler, which calls the framework Back.
        onAppBarBackClicked();
    }

    @Override
    public void onAppBarSearchClicked() {
        AnalyticsAssistant.reportEvent(AnalyticsEvent.TRAFFICNEWS_SEARCH_FROM_MAP);
        IntentFactory.openLocationPicker(this, Enums.PlaceType.Other, true);
    }

    private void verifyAlertLaunch(final Intent newIntent) {
        // Dynamic incident alerts are checked first; a pre-trip alert clears its notification and
        // opens the custom route popup for its route id and time.
        boolean isDynamicAlert = newIntent.getBooleanExtra("jalteren_notification_alert", false);
        boolean isTripAlert = newIntent.getBooleanExtra("jalteren_pre_trip_notification", false);
        if (isDynamicAlert) {
            showDynamicAlert(newIntent);
        } else if (isTripAlert) {

            final String routeId = newIntent.getStringExtra("jalteren_pre_trip_notification_route_id");
            final int alertId = newIntent.getIntExtra("jalteren_pre_trip_notification_alert_id", -1);
            final long timeStamp = newIntent.getLongExtra("jalteren_pre_trip_notification_time_stamp", 0);
            AlertsNotifcationManager.removeAlert(getApplicationContext(), alertId);

            CustomRouteNotificationPopup.getInstance().showPopUp(this, null, alertId, routeId, true, timeStamp);
        }
    }

    private void showDynamicAlert(final Intent newIntent) {
        // For the dynamic alerts
        final boolean isForegroundAlert = newIntent.getBooleanExtra("jalteren_notification_alert_on_map", false);
        // The incident is built from all the intent's extras.
        final IncidentObject incident = new IncidentObject(newIntent.getExtras());

        // Posted on the map view after ROUTE_UPDATE_DELAY so the incident overlay can exist before
        // the popup is queued.
        mapView.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnalyticsAssistant.reportEvent(isForegroundAlert ? AnalyticsEvent.DYNAMIC_ALERT_OPENED_FOREGROUND : AnalyticsEvent.DYNAMIC_ALERT_OPENED_BACKGROUND, "IncidentType",
                        String.valueOf(incident.type));

                AlertsNotifcationManager.removeAlert(getApplicationContext(), incident.id);

                // If there are foreground and background alerts, making behavior same.
                if (incident.isExpired()) {
                    Toast.makeText(JalterenMapActivity.this, R.string.alert_service_notification_expired, Toast.LENGTH_SHORT).show();
                } else {
                    MapItem item = null;

                    IncidentMapItemOverlay incidentOverlay = mapView.getIncidentOverlay();
                    if (incidentOverlay != null) {
                        item = incidentOverlay.getIncidentById(incident.id);
                        if (item == null) {
                            item = MapItemsUtils.createIncidentMapItem(incident);
                            incidentOverlay.addExplicitItem(item);
                            incidentOverlay.recoalesce();
                        }

                    }

                    if (item != null) {
                        popupManager.enqueueNormal(item);
                    }
                }
            }
        }, ROUTE_UPDATE_DELAY);
    }

    // endregion

    @Override
    public void onSegmentClick(final int position) {
        // The route info, the map's active route and the segmented control all keep the same
        // index.
        routesInfo.setSelectedRoute(position);
        mapView.setActiveRoute(position);
        AnalyticsAssistant.reportEvent(AnalyticsEvent.MAP_ROUTESWITCHED);
    }

    @Override
    public void onGoogleMapReady(final GoogleMap googleMap) {
        // mockMapView wraps the ready map and shares the popup manager and state controller;
        // refreshRoutes, onPause and the popup padding code rely on it once this has run.
        mockMapView = new MockCustomMapView(googleMap);
        mockMapView.setPopupManager(popupManager);
        mockMapView.setMapStateController(stateController);
        mapView.setFakeMapView(mockMapView);

        // Layers are turned on only once the map exists; onResume repeats the incident, gas and
        // camera calls so flag changes made elsewhere take effect.
        mapView.enableTraffic(true);
        mapView.enableIncidents(IncidentsController.hasIncidentsEnabled());
        mapView.enableGasStations(UserPreferences.getShowGasStationsFlag());
        mapView.enableCameras(UserPreferences.getShowCamerasFlag());
        mapView.enableCurrentLocation(true);
    }

    private synchronized void registerFirstFixListener() {
        // The old listener is removed first, so at most one first-fix listener is registered at a
        // time.
        unregisterFirstFixListener();

        firstFixListener = new FirstFixListener();
        IBaseInterface.BaseServices.getLocationService().addLocationListener(firstFixListener);
    }

    private synchronized void unregisterFirstFixListener() {
        if (firstFixListener != null) {
            IBaseInterface.BaseServices.getLocationService().removeLocationListener(firstFixListener);
            firstFixListener = null;
        }
    }

    /**
     * Set and cleared only through the synchronized register and unregister methods.
     */
    private FirstFixListener firstFixListener;

    @Override
    public void onRouteBoundsCalculated(LatLngBounds bounds) {
        // Bounds only matter in follow-route mode: route drawing is switched off, and zoomToRoutes
        // turns it back on after the camera fit.
        if (stateController.getCurrentState().getFollowRouteEnabled()) {
            this.mapView.enableRoute(false);
            this.zoomToRoutes();
        }
    }

    /**
     * Lock access is synchronized, since it is set from camera callbacks and read from onZoom.
     */
    private synchronized void lockZoomRoute() {
        lockZoomToRoute = true;
    }

    private synchronized void unlockZoomRoute() {
        lockZoomToRoute = false;
    }

    private synchronized boolean isZoomRouteLocked() {
        return lockZoomToRoute;
    }

}
