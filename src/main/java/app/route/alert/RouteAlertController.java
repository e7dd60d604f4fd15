/*
 * Connects the SDK route alert to the app's event sink. The constructor builds request and alert
 * options from the waypoints and stored preferences, creates a RouteAlert with this object as its
 * callback, and may start tracking a route at once. Each SDK callback wraps its work in a Runnable
 * for CompatUtils.postOnUI. Route results pass an arrival check, then an incident detail fetch
 * that fills incidentsByRoute and a slowdown fetch that attaches slowdowns and posts the routes.
 * Incident alerts are then narrowed using incidentsByRoute, which is locked on itself because
 * fetch responses and alert callbacks both use it.
 */
package app.route.alert;

import android.location.Location;

import com.jalteren.android.app.routes.JalterenRoute;
import com.jalteren.sdk.AlertsManager;
import com.jalteren.sdk.DangerousSlowdownsManager;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.IncidentsManager;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.RouteAlert;
import com.jalteren.sdk.RouteManager;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.ParkingInfo;
import com.jalteren.sdk.model.RequestRouteResults;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.model.UpdatedRouteResults;
import com.jalteren.sdk.model.XDIncident;
import com.jalteren.sdk.ui.location.LocationSource;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.utils.CollectionUtils;

import app.di.AppComponentHolder;
import app.incidents.LocalIncidentsManager;
import app.model.Listener;
import app.model.RouteHolder;
import app.routes.remote.RemoteRouteService;
import app.ui.settings.MapPreferences;
import app.util.LocationUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public final class RouteAlertController extends AlertsManager.RouteAlertCallback {

    /**
     * Receives errors from onRouteError; when no listener is set, errors are dropped.
     */
    public interface ErrorListener {
        void onRouteError(com.jalteren.sdk.Error error);
    }

    public final RouteAlert routeAlert;
    public final AlertsManager alertsManager;
    public final Listener eventSink;

    /**
     * Preference values such as the incident filter are read once, in the constructor, when these
     * options are built.
     */
    public final AlertsManager.RouteAlertOptions alertOptions;

    /**
     * Each field holds the handle of the most recent request of its kind, and stopAlerts cancels
     * whichever handles are set.
     */
    public ICancellable incidentsRequest;
    public ICancellable slowdownsRequest;
    /**
     * When false, updated results still get slowdowns attached and posted, but no
     * AlternateRoutesEvent is sent.
     */
    public boolean alternatesEnabled = true;
    /**
     * When false, handleRouteStatusChange posts nothing but still records the status.
     */
    public boolean trackingEnabled = true;
    /**
     * Gates only postParkingAlert; the parking alert options are set on the alert either way.
     */
    public boolean parkingAlertsEnabled;
    public ErrorListener errorListener;

    /**
     * These three fields are filled by the inject call at the top of the constructor, before
     * remoteDataSource is first read.
     */
    @Inject @Named("remote") public MapPreferences remoteDataSource;
    @Inject public LocalIncidentsManager incidentRepository;
    @Inject public DangerousSlowdownsManager dangerousSlowdownsManager;

    // Store incidents associated with a route id for later
    public androidx.collection.ArrayMap<String, List<XDIncident>> incidentsByRoute =
            new androidx.collection.ArrayMap<>();

    /**
     * Turns parking alerts off. A negative criteria value or a null route type still falls back to
     * stored preferences in the full constructor.
     */
    public RouteAlertController(Listener eventSink,
                                List<GeoPoint> waypoints,
                                Route currentRoute,
                                RouteManager.RouteType routeType,
                                int criteria) {
        this(eventSink, waypoints, currentRoute, routeType, criteria, false);
    }

    public RouteAlertController(Listener sink,
                                List<GeoPoint> waypoints,
                                Route currentRoute,
                                RouteManager.RouteType routeType,
                                int criteria,
                                boolean parkingAlertsEnabled) {
        // Injection must come first because the preference lookups below need remoteDataSource.
        AppComponentHolder.INSTANCE.main().inject(this);

        // The last waypoint is the destination; a null or empty list leaves it null.
        GeoPoint destination = (waypoints != null && waypoints.size() > 0) ?
                waypoints.get(waypoints.size() - 1) : null;

        // A negative value means no avoid flags were given, so the stored navigation avoid flags
        // are used.
        if (criteria < 0) {
            criteria = remoteDataSource.getNavigationAvoidFlags();
        }

        if (routeType == null) {
            routeType = remoteDataSource.getRouteType();
        }

        // The origin is the last known location. A null or invalid destination is replaced by the
        // point 0.0, 0.0.
        RouteManager.RequestRouteOptions requestOptions = new RouteManager.RequestRouteOptions(
                GeoPoint.fromLocation(LocationSource.getLastLocation(true)),
                GeoPoint.isValid(destination) ? destination : new GeoPoint(0.0, 0.0));
        requestOptions.setOutputFields(122);
        requestOptions.setSpeedBucketsEnabled(true);
        // Asks for one alternate only when no current route is supplied; with a current route, no
        // alternates are requested.
        requestOptions.setNumAlternates(currentRoute != null ? 0 : 1);
        requestOptions.setCriteria(criteria);
        requestOptions.setRouteType(routeType);

        // Every waypoint except the destination becomes an intermediate stop. Three waypoints send
        // indices 0 and 1; one waypoint gives a count of 0 and an empty list gives -1, so neither
        // sets any stops.
        int wayPointsCount = waypoints != null ? waypoints.size() - 1 : 0;
        if(wayPointsCount > 0) {
            requestOptions.setWaypoints(waypoints.subList(0, wayPointsCount));
        }

        alertOptions = new AlertsManager.RouteAlertOptions(requestOptions, 30);
        alertOptions.setFilter(remoteDataSource.getIncidentFilter());
        alertOptions.setParkingAlertOptions(new AlertsManager.ParkingAlertOptions(400, 10, false));

        // eventSink must be assigned before the arrival check below posts through it.
        this.eventSink = sink;
        this.parkingAlertsEnabled = parkingAlertsEnabled;

        alertsManager = JalterenCore.getAlertsManager();
        // The alert is created before the early return, so both final fields are assigned on every
        // path.
        routeAlert = alertsManager.createRouteAlert(alertOptions, this);
        // When only a destination is given and the user is already near it, arrival is posted and
        // setup stops. Better-route alerts are then never configured and currentRoute is not
        // tracked.
        if (waypoints != null && waypoints.size() == 1) {
            if (LocationUtils.isNearLastLocation(destination)) {
                eventSink.post(new DestinationReachedEvent(
                        RemoteRouteService.toJalterenRoute(currentRoute)));
                return;
            }
        }


        final boolean esaEnabled = remoteDataSource.isDtaEnabled();
        final boolean fasterRouteAlertClientSetting = remoteDataSource.isFasterRouteAlertOn();
        // Better-route alerts turn on only when both the DTA flag and the client faster-route
        // setting are true.
        final boolean fasterRouteAlertOn = esaEnabled && fasterRouteAlertClientSetting;
        routeAlert.enableBetterRouteAlerts(fasterRouteAlertOn);

        if (currentRoute != null) {
            trackRoute(RemoteRouteService.toJalterenRoute(currentRoute), null);
        }
    }

    /**
     * Reached from onParkingAlert; the alert is dropped while parking alerts are off.
     */
    public final void postParkingAlert(ParkingInfo parkingInfo) {
        if (!parkingAlertsEnabled) {
            return;
        }
        eventSink.post(new ParkingAlertEvent(parkingInfo));
    }

    public void startTrackingRoute(JalterenRoute route) {
        trackRoute(route, null);
    }

    /**
     * The SDK route is converted first, so subscribers always receive a JalterenRoute.
     */
    public final void postRouteStarted(Route route) {
        eventSink.post(new RouteStartedEvent(RemoteRouteService.toJalterenRoute(route)));
    }

    /**
     * Track a new route.
     *
     * @param userDriving If non-null then calls {@link RouteAlert#setUserDriving(boolean)}.
     */
    public void trackRoute(JalterenRoute route, Boolean userDriving) {
        // A null userDriving leaves the alert's driving flag unchanged; the tracked route is
        // replaced in every case.
        if (userDriving != null)
            routeAlert.setUserDriving(userDriving);
        routeAlert.setRouteToTrack(route);
    }

    public void setErrorListener(ErrorListener eventListener) {
        this.errorListener = eventListener;
    }

    public void setRoutesToUpdate(List<Route> routesToUpdate) {
        routeAlert.setRoutesToUpdate(routesToUpdate);
    }

    public void startAlerts(Location location) {
        routeAlert.start(location);
    }

    public void stopAlerts() {
        if (incidentsRequest != null) {
            incidentsRequest.cancel();
        }
        if(slowdownsRequest !=null) {
            slowdownsRequest.cancel();
        }
        routeAlert.stop();
    }

    public void updateLocation(Location location) {
        // Locations sent while the alert is not active are dropped.
        if (!routeAlert.isAlertActive()) {
            return;
        }
        routeAlert.updateCurrentLocation(location);
    }

    public void setAlternatesEnabled(boolean enabled) {
        alternatesEnabled = enabled;
    }

    /**
     * Converts the alert's currently tracked route anew on each call.
     */
    public JalterenRoute getTrackedJalterenRoute() {
        return RemoteRouteService.toJalterenRoute(routeAlert.getTrackedRoute());
    }

    @Override
    public void onDangerousSlowdownAlertResult(final List<DangerousSlowdown> dangerousSlowdowns) {
        // As with every callback below, the work goes into a Runnable passed to
        // CompatUtils.postOnUI instead of running inside the callback.
        CompatUtils.postOnUI(new Runnable() {
            @Override
            public void run() {
                postDangerousSlowdowns(dangerousSlowdowns);
            }
        });
    }

    @Override
    public void onDangerousSlowdownWithDistanceResult(final androidx.collection.SimpleArrayMap<DangerousSlowdown, Double> dangerousSlowdownPair) {
        CompatUtils.postOnUI(new Runnable() {
            @Override
            public void run() {
                postDangerousSlowdownsWithDistance(dangerousSlowdownPair);
            }
        });
    }

    @Override
    public void onIncidentAlertResult(final List<Incident> incidents) {
        // Filtering runs in the callback itself, before posting, and reads incidentsByRoute under
        // its lock.
        final List<XDIncident> trackedIncidents = filterIncidentsOnRoute(incidents);

        CompatUtils.postOnUI(new Runnable() {
            @Override
            public void run() {
                // Matched XD details are posted when any exist. Otherwise the raw incidents are
                // posted, which also covers the case where no details have arrived yet.
                postIncidents(trackedIncidents != null && !trackedIncidents.isEmpty()
                        ? trackedIncidents : incidents);
            }
        });
    }

    @Override
    public void onIncidentWithDistanceResult(final androidx.collection.SimpleArrayMap<Incident, Double> incidentResult) {
        CompatUtils.postOnUI(new Runnable() {
            @Override
            public void run() {
                postIncidentsWithDistance(incidentResult);
            }
        });
    }

    @Override
    public void onParkingAlert(final ParkingInfo parkingInfo) {
        CompatUtils.postOnUI(new Runnable() {
            @Override
            public void run() {
                postParkingAlert(parkingInfo);
            }
        });
    }

    @Override
    public void onRequestedRouteResults(final RequestRouteResults requestRouteResults) {
        CompatUtils.postOnUI(new Runnable() {
            @Override
            public void run() {
                handleRequestedRoutes(requestRouteResults);
            }
        });
    }

    /**
     * Converts the routes with the current time and stops on an empty list or an arrival on the
     * first route. Otherwise it fetches incident details and slowdowns; passing postAll as true
     * makes the slowdown step post every route.
     */
    public final void handleRequestedRoutes(RequestRouteResults requestRouteResults) {
        List<JalterenRoute> routeList = RemoteRouteService.toJalterenRoutes(
                requestRouteResults.getRoutes(), System.currentTimeMillis());

        if (routeList.isEmpty())
            return;

        boolean postedArrival = handleArrival(routeList.get(0));
        if (postedArrival)
            return;

        fetchIncidentDetails(routeList);
        fetchDangerousSlowdowns(routeList, true);
    }

    @Override
    public void onRouteError(final com.jalteren.sdk.Error error) {
        CompatUtils.postOnUI(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null) {
                    errorListener.onRouteError(error);
                }
            }
        });
    }

    @Override
    public void onRouteStatus(final AlertsManager.OnRouteStatus status,
                              final GeoPoint currentLocation,
                              final double timeMs) {
        CompatUtils.postOnUI(new Runnable() {

            @Override
            public void run() {
                handleRouteStatusChange(status, currentLocation, timeMs);
            }
        });
    }

    /**
     * The third parameter receives the timeMs value from onRouteStatus and is passed on as the
     * event's distance.
     */
    public final void handleRouteStatusChange(AlertsManager.OnRouteStatus status,
                                              GeoPoint currentLocation,
                                              double distance) {
        try {

            // Returning here still runs the finally block, so lastRouteStatus keeps advancing
            // while tracking is off.
            if (!trackingEnabled) {
                return;
            }

            JalterenRoute trackedRoute = getTrackedJalterenRoute();

            // Stays -1 for statuses other than AT_START and ON_ROUTE, or when no route is tracked.
            int routeTime = -1;
            switch (status) {
                case AT_DESTINATION:
                    // Posted on every AT_DESTINATION update, and no RouteStatusEvent follows.
                    eventSink.post(new DestinationReachedEvent(trackedRoute));
                    return;
                case OFF_ROUTE:
                    // Only a change into OFF_ROUTE posts. The sequence ON_ROUTE, OFF_ROUTE,
                    // OFF_ROUTE yields one OffRouteEvent, and because lastRouteStatus starts null,
                    // a first OFF_ROUTE also posts.
                    if (status != lastRouteStatus) {
                        eventSink.post(new OffRouteEvent(trackedRoute, currentLocation));
                    }
                    return;
                case AT_START:
                    if (trackedRoute != null) {
                        routeTime = trackedRoute.getTravelTimeMinutes();
                    }
                    break;
                case ON_ROUTE:
                    if (trackedRoute != null) {
                        routeTime = trackedRoute.getRemainingTravelMinutes();
                    }
                    break;
            }

            // -1 when there is no route alert; otherwise the alert's current progress.
            double progress = routeAlert != null ? routeAlert.getProgress() : -1;
            RouteStatusEvent event = new RouteStatusEvent(
                    distance,
                    routeTime,
                    progress,
                    currentLocation,
                    trackedRoute != null ? trackedRoute.getRouteQuality() : -1);
            eventSink.post(event);

        } finally {
            // Recorded on every path, early returns included, so the OFF_ROUTE transition check
            // sees the previous status.
            lastRouteStatus = status;
        }
    }

    @Override
    public void onStartTrackingRoute(final Route startedRoute) {
        CompatUtils.postOnUI(new Runnable() {
            @Override
            public void run() {
                postRouteStarted(startedRoute);
            }
        });
    }

    @Override
    public void onUpdatedRouteResults(final UpdatedRouteResults updatedRouteResults) {
        CompatUtils.postOnUI(new Runnable() {
            @Override
            public void run() {
                handleUpdatedRoutes(updatedRouteResults);
            }
        });
    }

    /**
     * Unlike requested results, only the first route is posted once slowdowns are handled. Later
     * routes go out separately as alternates when enabled: with three routes, indices 1 and 2 form
     * the AlternateRoutesEvent.
     */
    public final void handleUpdatedRoutes(UpdatedRouteResults updatedRouteResults) {
        List<JalterenRoute> routeList = RemoteRouteService.toJalterenRoutes(
                updatedRouteResults.getRoutes(), System.currentTimeMillis());

        if (routeList.isEmpty())
            return;

        boolean postedArrival = handleArrival(routeList.get(0));
        if (postedArrival)
            return;

        fetchIncidentDetails(routeList);
        fetchDangerousSlowdowns(routeList, false);

        if (alternatesEnabled) {
            boolean hasAlternateRoutes = routeList.size() > 1;
            if (hasAlternateRoutes) {
                // Create a list of updated alternate routes and post it
                AlternateRoutesEvent event = new AlternateRoutesEvent(
                        new ArrayList<>(routeList.subList(1, routeList.size())));
                eventSink.post(event);
            }
        }
    }

    @Override
    public void onUpdatedRouteResults(final List<Route> routes) {
        CompatUtils.postOnUI(new Runnable() {
            @Override
            public void run() {
                handleUpdatedRouteList(routes);
            }
        });
    }

    /**
     * Plain route list results skip the incident and slowdown fetches. Every route is posted
     * directly unless the first one signals arrival.
     */
    public final void handleUpdatedRouteList(List<Route> routes) {
        List<JalterenRoute> routeList =
                RemoteRouteService.toJalterenRoutes(routes, System.currentTimeMillis());

        if (routeList.isEmpty())
            return;

        boolean postedArrival = handleArrival(routeList.get(0));
        if (postedArrival)
            return;

        eventSink.post(new RoutesUpdatedEvent(routeList));
    }
    /**
     * Filter incidents to those found on the current route.
     *
     * @param incidentsOnRoute All incidents associated with the route.
     * @return A list of filtered incidents.
     */
    public final List<XDIncident> filterIncidentsOnRoute(final List<Incident> incidentsOnRoute) {
        // Null tells the caller to fall back to the unfiltered incidents.
        if (incidentsOnRoute == null || incidentsOnRoute.isEmpty()) {
            return null;
        }

        List<XDIncident> details;
        synchronized (incidentsByRoute) {
            // The lookup uses the tracked route's id, the same key fetchIncidentDetails stores
            // under.
            details = incidentsByRoute.get(
                    this.routeAlert.getTrackedRoute().getId());
        }

        // There is no entry until the detail request for that route has answered.
        if(details == null || details.isEmpty()) {
            return null;
        }

        // Because the XD information may include alternate routes' incidents, this filters the
        // given details to those present on route.
        List<XDIncident> filtered = CollectionUtils.filter(details, new CollectionUtils.IPredicate<XDIncident>() {
            @Override
            public boolean apply(XDIncident detail) {
                // A detail is kept when some tracked incident has the same id and a known type.
                // With tracked ids 5 (known) and 7 (UNKNOWN) and details 5, 7 and 9, only detail 5
                // remains.
                for (Incident tracked : incidentsOnRoute) {
                    if (tracked.getId() == detail.getId()
                            && tracked.getType() != Incident.IncidentType.UNKNOWN) {
                        return true;
                    }
                }
                return false;
            }
        });

        return filtered;
    }

    /**
     * The map is cleared first so details from an earlier route set are never matched. The loop
     * skips null routes and routes without incidents, so those get no request. A
     * failed request leaves that route out of the map.
     */
    public final void fetchIncidentDetails(List<JalterenRoute> routes) {
        synchronized (incidentsByRoute) {
            incidentsByRoute.clear();
        }
        if (routes == null || routes.isEmpty()) return;

        // route is final, so each response is stored under the route that made its request,
        // whatever order the responses arrive in.
        for (final Route route : routes) {
            if (route == null) continue;
            List<Incident> incidents = route.getIncidents();
            if (incidents == null || incidents.isEmpty()) continue;

            IncidentsManager.XDIncidentOptionsGetDetails options = new IncidentsManager.XDIncidentOptionsGetDetails(incidents);
            options.setIncidentOutputFields(
                    IncidentsManager.XDIncidentOptionsBase.IncidentOutputField.ALL,
                    IncidentsManager.XDIncidentOptionsBase.IncidentOutputField.TTS_DESCRIPTION);
            // The field is overwritten on each pass, so after the loop it holds the last
            // qualifying route's request.
            incidentsRequest = incidentRepository.getXDIncidentDetails(options, new
                    IncidentsManager.IXDIncidentResponseListener() {
                        @Override
                        public void onResult(List<XDIncident> details) {
                            synchronized (incidentsByRoute) {
                                incidentsByRoute.put(route.getId(), details);
                            }
                        }

                        @Override
                        public void onError(com.jalteren.sdk.Error error) {
                        }
                    });
        }
    }
    
    /**
     * Sends one box request for all routes. On either a result or an error it posts every route in
     * a RoutesUpdatedEvent when postAll is true, and otherwise only the first route wrapped in a
     * RouteHolder.
     */
    public final void fetchDangerousSlowdowns(final List<JalterenRoute> jalterenRoutes, final boolean postAll) {
        if(jalterenRoutes == null || jalterenRoutes.isEmpty()) {
            return;
        }

        // Slowdowns are requested for the bounding box of the first route.
        DangerousSlowdownsManager.DangerousSlowdownsBoxOptions options = new
                DangerousSlowdownsManager.DangerousSlowdownsBoxOptions(
                        jalterenRoutes.get(0).getBoundingBox().getCorner1(),
                        jalterenRoutes.get(0).getBoundingBox().getCorner2());
        this.slowdownsRequest = dangerousSlowdownsManager.getDangerousSlowdownsInBox(options,
                new DangerousSlowdownsManager.IDangerousSlowdownsResponseListener() {
                    @Override
                    public void onResult(List<DangerousSlowdown> dangerousSlowdowns) {
                        // Every route, alternates included, gets the same slowdown list.
                        for(Route route : jalterenRoutes) {
                            route.setDangerousSlowdowns(dangerousSlowdowns);
                        }

                        // Post all routes when requested, otherwise only the first route
                        if(postAll) {
                            eventSink.post(new RoutesUpdatedEvent(jalterenRoutes));
                        } else {
                            eventSink.post(new RouteHolder(jalterenRoutes.get(0)));
                        }
                    }

                    @Override
                    public void onError(com.jalteren.sdk.Error error) {
                        // The error path posts the same event without attaching slowdowns, so the
                        // routes still reach the sink.
                        if(postAll) {
                            eventSink.post(new RoutesUpdatedEvent(jalterenRoutes));
                        } else {
                            eventSink.post(new RouteHolder(jalterenRoutes.get(0)));
                        }
                    }
                });
    }
    
    /**
     * Returns true, after posting DestinationReachedEvent, only when the last location is near the
     * route's destination and the route has at most two waypoints. A false result lets callers go
     * on to fetch incidents and slowdowns.
     */
    public final boolean handleArrival(JalterenRoute route) {
        if (LocationUtils.isNearLastLocation(route.getDestination())) {
            // More than two waypoints means more than one stop.
            if (route.getWaypoints().size() > 2) {
                return false;
            }
            eventSink.post(new DestinationReachedEvent(route));
            return true;
        }
        return false;
    }

    public boolean isAlertActive() {
        return routeAlert.isAlertActive();
    }

    public final void postDangerousSlowdowns(List<? extends DangerousSlowdown> slowdowns) {
        eventSink.post(new DangerousSlowdownList(slowdowns));
    }

    public final void postDangerousSlowdownsWithDistance(androidx.collection.SimpleArrayMap<DangerousSlowdown, Double> dangerousSlowdownPair) {
        // The total distance is read from the alert when the Runnable runs, not when the SDK
        // produced the result.
        eventSink.post(new DangerousSlowdownWithDistance(dangerousSlowdownPair,
                                                              routeAlert.getTotalRouteDistanceMeters()));
    }

    public final void postIncidents(List<? extends Incident> incidents) {
        eventSink.post(new IncidentList(incidents));
    }

    public final void postIncidentsWithDistance(androidx.collection.SimpleArrayMap<Incident, Double> incidentResult) {
        // Like the slowdown variant, this reads the route length when posting.
        eventSink.post(new IncidentWithDistance(incidentResult,
                                                     routeAlert.getTotalRouteDistanceMeters()));
    }

    public androidx.collection.SimpleArrayMap<Incident, Double> getIncidentsWithDistance() {
        // Queries the alert directly and posts no event.
        return routeAlert.getIncidentsOnRouteWithDistance();
    }

    public double getProgress() {
        return routeAlert.getProgress();
    }

    public int getTotalRouteDistanceMeters() {
        return routeAlert.getTotalRouteDistanceMeters();
    }

    /**
     * Starts null and is written only in handleRouteStatusChange's finally block; only the
     * OFF_ROUTE case reads it.
     */
    public AlertsManager.OnRouteStatus lastRouteStatus;
}
