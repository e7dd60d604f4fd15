/*
 * Drives route display and turn-by-turn navigation for one map view through the routing and
 * navigation manager singletons. showRouteWithMarkers clears the map, requests a route calculation
 * and places waypoint markers. The manager callbacks then notify registered NavigationListeners,
 * post events on eventBus, and start navigation when autoStartNavigation is set. beginNavigation
 * configures the spoken advisor and distance units before starting navigation, and endNavigation
 * stops it. The navigationStarted flag lets beginNavigation run once until it is reset, and it
 * gates the state updates passed to listeners; offlineMode silences speech.
 */
package app.map.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.jalteren.android.app.routes.JalterenRoute;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.utils.UserPreferences;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.map.SKAnimationSettings;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKAnnotationView;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKScreenPoint;
import com.zentatec.ngx.navigation.SKAdvisorSettings;
import com.zentatec.ngx.navigation.SKNavigationListener;
import com.zentatec.ngx.navigation.SKNavigationManager;
import com.zentatec.ngx.navigation.SKNavigationSettings;
import com.zentatec.ngx.navigation.SKNavigationState;
import com.zentatec.ngx.positioner.SKPosition;
import com.zentatec.ngx.routing.SKRouteInfo;
import com.zentatec.ngx.routing.SKRouteJsonAnswer;
import com.zentatec.ngx.routing.SKRouteListener;
import com.zentatec.ngx.routing.SKRouteManager;
import com.zentatec.ngx.routing.SKRouteSettings;
import com.zentatec.ngx.routing.SKViaPoint;
import com.zentatec.ngx.util.SKDistanceUnitType;
import com.zentatec.ngx.util.SKUtils;

import app.di.AppComponentHolder;
import app.feedback.ZentatecRouteEvent;
import app.model.Listener;
import app.route.alert.DestinationReachedEvent;
import app.speech.SpeechService;

import jalteren.android.ui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Inject;

public class RouteNavigator implements SKRouteListener, SKNavigationListener {

    public final Context appContext;

    /**
     * Held weakly so the navigator does not keep the map view alive. Each get() may return null
     * once the view has been collected.
     */
    public WeakReference<SKMapSurfaceView> mapViewRef;

    /**
     * Entries may be null or repeated: the notify loops skip nulls, and a listener added twice
     * gets every callback twice.
     */
    public ArrayList<NavigationListener> listeners = new ArrayList<>();

    /**
     * Taken with tryLock, so a second thread calling showRouteWithMarkers while a route is being
     * set up returns at once instead of waiting.
     */
    public ReentrantLock routeLock = new ReentrantLock();

    public String currentInstruction;

    /**
     * Set by beginNavigation and cleared by endNavigation and showRouteWithMarkers. While it is
     * false, onUpdateNavigationState drops updates.
     */
    public boolean navigationStarted;

    /**
     * When true, each completed route calculation calls beginNavigation.
     */
    public boolean autoStartNavigation;

    @Inject
    public Listener eventBus;

    public float zoomLevel;
    /**
     * Assigned by calculateRoute and read by onDestinationReached to build its event.
     */
    public JalterenRoute currentRoute;
    public boolean offlineMode;

    // 198 and 199 are the unique ids given to the route end markers
    public static boolean isRouteMarker(SKAnnotation annotation) {
        // A null annotation counts as not a route marker.
        return annotation != null
                && (198 == annotation.getUniqueID()
                || 199 == annotation.getUniqueID());
    }


    public void addMarker(GeoPoint point, int drawableId, int uniqueId) {
        final Drawable drawable = CompatUtils.getDrawable(appContext, drawableId);

        final SKAnnotationView annotationView = AnnotationViews.createAnnotationView(appContext, drawable);

        // Lifts the marker by half the drawable's height. For example, a drawable 48 px tall gives
        // an offset of (0, 24).
        SKScreenPoint offset = new SKScreenPoint(0, drawable.getIntrinsicHeight() / 2);
        final SKAnnotation annotation = new SKAnnotation(uniqueId);
        annotation.setAnnotationView(annotationView);
        annotation.setOffset(offset);
        annotation.setLocation(new SKCoordinate(point.getLatitude(), point.getLongitude()));

        // The annotation is added later on the map view's thread. Nothing is added if the map view
        // has already been collected.
        final SKMapSurfaceView mapView = mapViewRef.get();
        if (mapView == null) {
            return;
        }
        mapView.post(new Runnable() {
            @Override
            public void run() {
                mapView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
            }
        });

    }

    /**
     * Start and destination come from the first and last entries of route.getPoints(), so an empty
     * points list throws here. The whole point list is passed to the route manager, and waypoints
     * become via points only when there are at least two. Returns the destination coordinate.
     */
    public final SKCoordinate calculateRoute(JalterenRoute route) {
        final GeoPoint start = route.getPoints().get(0);
        final GeoPoint end = route.getPoints().get(route.getPoints().size() - 1);
        // toViaPoints returns null for fewer than two waypoints, and then no via points are set.
        List<SKViaPoint> waypoints = toViaPoints(route.getWaypoints());
        List<SKPosition> routePoints = toSKPositions(route);
        SKRouteSettings skRouteSettings = new SKRouteSettings();
        final SKCoordinate end2 = new SKCoordinate(end.getLatitude(), end.getLongitude());
        skRouteSettings.setStartCoordinate(new SKCoordinate(start.getLatitude(), start.getLongitude()));
        skRouteSettings.setDestinationCoordinate(end2);

        skRouteSettings.setRouteMode(SKRouteSettings.SKRouteMode.EFFICIENT);
        skRouteSettings.setRouteExposed(true);
        skRouteSettings.setRequestAdvices(true);

        if (waypoints != null) {
            skRouteSettings.setViaPoints(waypoints);
        }
        // Registered before the request so that the completion or failure callbacks reach this
        // object.
        SKRouteManager.getInstance().setRouteListener(this);
        if (routePoints != null && routePoints.size() >= 1) {
            SKRouteManager.getInstance().calculateRouteWithPoints(routePoints, skRouteSettings);
        } else {
            SKRouteManager.getInstance().calculateRoute(skRouteSettings);
        }
        currentRoute = route;
        return end2;
    }

    public void clearRoute() {
        SKRouteManager.getInstance().clearCurrentRoute();
    }

    /**
     * Keeps the application context rather than the view's own context. Injection fills eventBus
     * before any callback can post to it.
     */
    public RouteNavigator(SKMapSurfaceView mapView, NavigationListener... listener) {
        mapViewRef = new WeakReference<>(mapView);
        this.appContext = mapView.getContext().getApplicationContext();
        AppComponentHolder.INSTANCE.main().inject(this);
        SpeechService speechService = SpeechService.getInstance();
        speechService.init(appContext);
        // Uses the same EFFICIENT mode that calculateRoute requests.
        zoomLevel = SKUtils.getDefaultNavigationZoomLevelForRouteMode(appContext, SKRouteSettings.SKRouteMode.EFFICIENT);
        // Guards against an explicitly null varargs array. Null elements are still added and are
        // later skipped by the notify loops.
        if (listener == null) return;
        for (NavigationListener l : listener) {
            addListener(l);
        }
    }

    public void addListener(NavigationListener listener) {
        listeners.add(listener);
    }

    /**
     * Produces one position per point, in order. It returns null for a null route or null points,
     * and an empty list for empty points.
     */
    public final List<SKPosition> toSKPositions(Route route) {
        if (route == null || route.getPoints() == null) {
            return null;
        }
        final ArrayList<SKPosition> positions = new ArrayList<>(route.getPoints().size());
        for (GeoPoint p : route.getPoints()) {
            positions.add(new SKPosition(p.getLatitude(), p.getLongitude()));
        }
        return positions;
    }

    /**
     * Each via point's id is its index. For example, three waypoints give ids 0, 1 and 2.
     */
    public final List<SKViaPoint> toViaPoints(List<GeoPoint> routePoints) {
        if (routePoints == null || routePoints.size() < 2) {
            return null;
        }
        final ArrayList<SKViaPoint> viaPoints = new ArrayList<>(routePoints.size());
        for (int i = 0; i < routePoints.size(); i++) {
            GeoPoint point = routePoints.get(i);
            viaPoints.add(new SKViaPoint(i, new SKCoordinate(point.getLatitude(), point.getLongitude())));
        }
        return viaPoints;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public String getCurrentInstruction() {
        return currentInstruction;
    }

    public boolean isAutoStartNavigation() {
        return autoStartNavigation;
    }

    public void showRoute(JalterenRoute route) {
        // Uses id 198 for the finish marker, so isRouteMarker recognizes it.
        showRouteWithMarkers(route, R.drawable.ic_route_finish, 198);
    }

    /**
     * Does nothing if another thread holds the lock, if the route is null, or if the route has
     * fewer than two waypoints. Otherwise it resets the navigation flag and the current
     * instruction, then clears the current route and all annotations before calculating.
     * Navigation itself is not stopped here. For example, with four waypoints, indexes 1 and 2 get
     * markers 1001 and 1002, and index 3 gets the end marker. The first waypoint gets no marker.
     */
    public void showRouteWithMarkers(JalterenRoute route, int endMarkerId, int endMarkerUniqueId) {
        if (!routeLock.tryLock()) {
            return;
        }
        try {
            if (route == null || route.getWaypoints() == null || route.getWaypoints().size() < 2) {
                return;
            }
            navigationStarted = false;
            currentInstruction = null;
            SKRouteManager.getInstance().clearCurrentRoute();
            mapViewRef.get().deleteAllAnnotationsAndCustomPOIs();


            calculateRoute(route);
            // intermediate waypoints get unique ids from 1001 on
            for (int i = 1; i < route.getWaypoints().size() - 1; i++) {
                addMarker(route.getWaypoints().get(i), R.drawable.ic_transitdirections_30_beacon_blue, i + 1000);
            }
            addMarker(route.getWaypoints().get(route.getWaypoints().size() - 1), endMarkerId, endMarkerUniqueId);
        } finally {
            // Runs on every exit, including the early return, so the lock is always released.
            routeLock.unlock();
        }
    }

    /**
     * Calls listeners in the order they were added.
     */
    public final void notifyNavigationState(SKNavigationState state) {

        for (NavigationListener listener : listeners) {
            if (listener != null) {
                listener.onNavigationStateChanged(state);
            }
        }
    }

    public void speakInstruction(String text) {
        // In offline mode the instruction is not spoken. It is still kept in currentInstruction by
        // the caller.
        if (offlineMode) return;
        SpeechService speechService = SpeechService.getInstance();
        speechService.speak(text);
    }

    public void removeListener(NavigationListener l) {
        listeners.remove(l);
    }

    @Override
    public void onDestinationReached() {
        // Nothing is posted unless calculateRoute has set a route.
        if (currentRoute != null) {
            eventBus.post(new DestinationReachedEvent(currentRoute));
        }
    }

    @Override
    public void onSignalNewAdviceWithAudioFiles(String[] audioFiles, boolean specialSoundFile) {

    }

    @Override
    public void onSpeedExceededWithAudioFiles(String[] audioFiles, boolean speedExceeded) {

    }

    @Override
    public void onUpdateNavigationState(SKNavigationState skNavigationState) {
        // State updates arriving before beginNavigation, or after endNavigation, are not passed to
        // listeners.
        if (!navigationStarted) {
            return;
        }

        notifyNavigationState(skNavigationState);
    }

    @Override
    public void onReRoutingStarted() {

        for (NavigationListener listener : listeners) {
            if (listener != null) {
                listener.onRoutingCompleted();
            }
        }
    }

    @Override
    public void onRouteCalculationCompleted(SKRouteInfo skRouteInfo) {
        // Listeners get onNavigationStarted here. With autoStartNavigation set, beginNavigation
        // calls it again if navigation was not already running.
        for (NavigationListener listener : listeners) {
            if (listener != null) {
                listener.onNavigationStarted();
            }
        }
        eventBus.post(new ZentatecRouteEvent(skRouteInfo));

        if (autoStartNavigation) {
            beginNavigation();
        }

    }

    @Override
    public void onRouteCalculationFailed(SKRouteListener.SKRoutingErrorCode skRoutingErrorCode) {
        for (NavigationListener listener : listeners) {
            if (listener != null) {
                listener.onRoutingError(skRoutingErrorCode);
            }
        }
    }

    @Override
    public void onAllRoutesCompleted() {

    }

    @Override
    public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer skRouteJsonAnswer) {
    }

    @Override
    public void onOnlineRouteComputationHanging(int status) {
    }

    @Override
    public void onSignalNewAdviceWithInstruction(String instruction) {
        // Stored first so getCurrentInstruction reflects the advice even when speech is off.
        currentInstruction = instruction;
        speakInstruction(instruction);
    }

    @Override
    public void onSpeedExceededWithInstruction(String instruction, boolean speedExceeded) {

    }

    @Override
    public void onFreeDriveUpdated(String countryCode, String streetName, String referenceName, SKNavigationState.SKStreetType streetType, double currentSpeed, double speedLimit) {

    }

    @Override
    public void onViaPointReached(int index) {

    }

    @Override
    public void onVisualAdviceChanged(boolean firstVisualAdviceChanged, boolean secondVisualAdviceChanged, SKNavigationState navigationState) {

    }

    @Override
    public void onTunnelEvent(boolean tunnelEntered) {

    }

    public void setOfflineMode(boolean offlineMode) {
        // Turning offline on stops any speech in progress. Turning it off initializes the speech
        // service again.
        this.offlineMode = offlineMode;
        if (offlineMode) {
            SpeechService.getInstance().stop();
        } else {
            SpeechService.getInstance().init(appContext);
        }
    }


    public void setAutoStartNavigation(boolean autoStartNavigation) {
        this.autoStartNavigation = autoStartNavigation;
    }

    /**
     * Registers this object with both managers before starting. Speech is initialized only when
     * online.
     */
    public void startSession() {

        if (!offlineMode) {
            SpeechService.getInstance().init(appContext);
        }
        SKNavigationManager.getInstance().setNavigationListener(this);
        SKRouteManager.getInstance().setRouteListener(this);
        beginNavigation();
    }

    public void beginNavigation() {
        // A second call while navigation is running returns without reconfiguring anything.
        if (navigationStarted) {
            return;
        }
        SKAdvisorSettings advisorSettings = new SKAdvisorSettings();
        SKAdvisorSettings.SKAdvisorLanguage language = MapInitializer.getAdvisorLanguage();
        advisorSettings.setLanguage(language);
        // The advisor config and language resources are resolved under the maps base directory.
        advisorSettings.setAdvisorConfigPath(MapInitializer.getMapsBaseDir() + "/Advisor");
        advisorSettings.setResourcePath(MapInitializer.getMapsBaseDir() + "/Advisor/Languages");
        advisorSettings.setAdvisorVoice(language.getValue());
        advisorSettings.setAdvisorType(SKAdvisorSettings.SKAdvisorType.TEXT_TO_SPEECH);
        SKRouteManager.getInstance().setAdvisorSettings(advisorSettings);
        SKNavigationSettings skNavigationSettings = new SKNavigationSettings();
        skNavigationSettings.setShowRealGPSPositions(false);
        // The MILES preference selects miles and feet; every other unit setting falls back to
        // kilometers and meters.
        if (UserPreferences.getSettingUnits() == UserPreferences.Unit.MILES) {
            skNavigationSettings.setDistanceUnit(SKDistanceUnitType.DISTANCE_UNIT_MILES_FEET);
        } else {
            skNavigationSettings.setDistanceUnit(SKDistanceUnitType.DISTANCE_UNIT_KILOMETER_METERS);
        }
        SKNavigationManager instance = SKNavigationManager.getInstance();
        // Passes whatever the weak reference holds, which is null once the map view has been
        // collected.
        instance.setMapView(mapViewRef.get());
        instance.setNavigationListener(this);
        instance.startNavigation(skNavigationSettings);
        // Set only after startNavigation, so listeners are notified once navigation is running.
        navigationStarted = true;
        for (NavigationListener listener : listeners) {
            if (listener != null) {
                listener.onNavigationStarted();
            }
        }

    }

    public void stopSession() {
        endNavigation();
    }

    /**
     * Stops the manager only if navigation was started. It always clears the flag and the
     * instruction and stops speech, so repeated calls stop navigation once.
     */
    public final void endNavigation() {
        if (navigationStarted) {
            SKNavigationManager.getInstance().stopNavigation();
        }
        navigationStarted = false;
        currentInstruction = null;
        SpeechService.getInstance().stop();
    }


    /**
     * Unlike showRoute, this does not take routeLock, clear the map or add markers.
     */
    public void setRoute(JalterenRoute suggestedRoute) {

        calculateRoute(suggestedRoute);
    }
}
