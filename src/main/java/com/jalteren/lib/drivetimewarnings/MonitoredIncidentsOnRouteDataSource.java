package com.jalteren.lib.drivetimewarnings;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.connectedservices.entities.CsEntityOperation;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.connectedservices.entities.RouteEntity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.route.JalterenRoute;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A data source that returns a vector of points and a vector of monitored points, provided
 * a route. The driving points are directly from the route, while the monitored points come
 * from the incidents which have been downloaded by the Route Get request type. 
 */
public class MonitoredIncidentsOnRouteDataSource extends MonitoredPointsDataSource {
	/**
	 * The route that provide us the driving points and the incidents
	 * from which we take the delay alerts.
	 */
	private JalterenRoute route;
	
	/**
	 * Time interval for when we should ask a route refresh to the Connected Services 
	 */
	final long ROUTE_REFRESH_TIME = 45; //seconds
	
	/**
	 * Monitored delay alert time intervals (how much ahead the notification 
	 * should be sent), in seconds.
	 */
	final float NOTIFICATION_TIME_INTERVAL_ACCIDENT = 600;
	/**
	 * In seconds: accidents and hazards alert 10 minutes ahead, police 3 minutes ahead.
	 */
	final float NOTIFICATION_TIME_INTERVAL_HAZARD = 600;
	final float NOTIFICATION_TIME_INTERVAL_POLICE = 180;
	
	/**
	 * The current list of incidents that should be monitored
	 * for delay alerts.
	 */
	private Vector<MonitoredPoint> incidentPointsToMonitor;
	
	private Vector<GeoPoint> routeDrivingPoints;
	
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	
	private final Object lock = new Object();
	
	/**
	 * Constructor of a monitored incidents data source on route
	 * @param route the route to obtain the driving points and incidents from.
	 */
	public MonitoredIncidentsOnRouteDataSource(JalterenRoute route) 
	{
		assert route != null;
		this.route = route;
		// The first refresh starts 45 s after construction. Each later one starts 45 s after the
		// previous one finishes. The executor keeps this object reachable until cleanup is called.
		this.timer.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				reloadIncidentsOnRoute();
			}
        }, ROUTE_REFRESH_TIME, ROUTE_REFRESH_TIME,TimeUnit.SECONDS);
	}
	
	/**
	 * Get the route of the current data source.
	 * It's not thread safe.
	 * @return the route of this data source
	 */
	public JalterenRoute getRoute() {
		return route;
	}
	
	@Override
	public Vector<GeoPoint> drivingPoints() {
		synchronized (lock) {
			if (routeDrivingPoints == null)
				loadDrivingPoints();
			return routeDrivingPoints;
		}
	}
	
	@Override
	public Vector<MonitoredPoint> monitoredPoints() {
		synchronized (lock) {
			if (incidentPointsToMonitor == null)
				loadIncidentPointsToMonitor();
			return incidentPointsToMonitor;
		}
	}
		
	/**
	 * Change the route used by this data source to another route.
	 * It will recalculate the driving and monitored points, then
	 * call a notification to the monitored points data source changed.
	 * @param otherRoute
	 */
	public void updateRoute(JalterenRoute otherRoute) {
		// Both vectors are rebuilt and the listener is told while the lock is held.
		synchronized (lock) {
			assert otherRoute != null;
			route = otherRoute;
			loadDrivingPoints();
			loadIncidentPointsToMonitor();
			if (monitoredPointsDataSourceChangedListener != null)
				monitoredPointsDataSourceChangedListener.onMonitoredPointsDataSourceChanged();
		}
	}

	@Override
	public void cleanup() {
		if (timer != null) {
			// Interrupts a refresh in progress and stops all later ones; the timer cannot be
			// restarted.
			this.timer.shutdownNow();
		}
	}
	
	
//	Supporting delay alerts for incidents on route
	
	/**
	 * Init the driving points vector.
	 */
	private void loadDrivingPoints() {
		synchronized (lock) {
			Vector<GeoPoint> points = new Vector<GeoPoint>();
			List<RouteEntity.RoutePoint> routePoints = route.getRouteEntity().getRoutePoints();
			for (RouteEntity.RoutePoint routePoint : routePoints){
				points.add(routePoint.point);
			}
			routeDrivingPoints = points;
		}
	}
	
	/**
	 * Load incidents to monitor and create a list of monitored points
	 * with delay alerts abilities. Incidents already notified
	 * (see {@link MonitoredPointsDataSource#getMonitoredPointsNotified()}) are skipped.
	 * For thread safety, call this inside a synchronized(lock).
	 */
	private void loadIncidentPointsToMonitor() {
		synchronized (lock) {
			Vector<MonitoredPoint> points = new Vector<MonitoredPoint>();
			List<IncidentObject> incidents = route.getRouteEntity().getIncidentsOnRoute();
			for (IncidentObject incident : incidents){
				// Types other than 4, 8 and 6 fail shouldIncidentBeNotified. The 0 default and the
				// > 0 check also drop any type without an interval, so a new type needs a case in
				// both switches.
				if (shouldIncidentBeNotified(incident) && !isIncidentAlreadyNotified(incident)){
					double notificationTimeInterval = 0;
					switch(incident.type){
						case 4: // accident
							notificationTimeInterval = NOTIFICATION_TIME_INTERVAL_ACCIDENT;
							break;
						case 8: // hazard
							notificationTimeInterval = NOTIFICATION_TIME_INTERVAL_HAZARD;
							break;
						case 6: // police
							notificationTimeInterval = NOTIFICATION_TIME_INTERVAL_POLICE;
							break;
					}
					if (notificationTimeInterval > 0){
						IncidentMonitoredPoint point = new IncidentMonitoredPoint(incident, notificationTimeInterval);
						points.add(point);
					}
				}
			}
			incidentPointsToMonitor = points;
		}
	}
	
	/**
	 * Check incident respecting user preferences and whether it's a supported incident type.
	 * @param incident Incident that's about to be notified
	 * @return A boolean saying whether this incident should be notified or not.
	 */
	private boolean shouldIncidentBeNotified(IncidentObject incident){
		assert  incident!= null;
		boolean flag = false;
		switch (incident.type){
			case 4: // accident
				flag = UserPreferences.getShowAccidentFlag();
				break;
			case 8: // hazard
				flag = UserPreferences.getShowHazardFlag();
				break;
			case 6: // police
				flag = UserPreferences.getShowPoliceFlag();
				break;
		}
		return flag;
		
	}
	
	/**
	 * Check whether an incident is already notified by seeing whether it's id is among the monitoredpoints that 
	 * have already been notified.
	 * @param incident
	 * @return True if the incident was already notified
	 */
	private boolean isIncidentAlreadyNotified(IncidentObject incident){
		assert incident != null;
		// A null list of notified points is treated as none notified.
		Vector<MonitoredPoint> monitoredPointsNotified = getMonitoredPointsNotified();
		if (monitoredPointsNotified != null){
			for (MonitoredPoint point : monitoredPointsNotified){
				if (point instanceof IncidentMonitoredPoint){
					IncidentMonitoredPoint iPoint = (IncidentMonitoredPoint) point;
					if(iPoint.getIncident().id == incident.id){
						return true;
					}
				}
			}
			return false;	
		}
		return false;
		
	}
	
	/**
	 * Get incidents geometries and type on defined route.
	 */
    private void reloadIncidentsOnRoute()
    {
    	assert route != null;
    	JalterenRoute requestedRoute = route;
        // reloadIncidentsOnRoute only submits the request. The result arrives later in
        // GetRouteIncidentsResponseHandler.
        CsRequest routeGetRequest = new CsRequest(
        		CsRequest.Type.RouteGet, 
        		Globals.getCurrentLongitudeInt());
        routeGetRequest.setParameter("routeid", requestedRoute.getRouteEntity().routeId);
        routeGetRequest.setParameter("routeoutputfields", "i");
        GetRouteIncidentsResponseHandler routeGetRequestHandler = 
        		new GetRouteIncidentsResponseHandler(this);
        routeGetRequestHandler.requestedRoute = requestedRoute;
        
        CsEntityOperation csOp = new CsEntityOperation(
        		RouteEntity.RouteXmlParser.class,
        		routeGetRequestHandler);
        csOp.submit(routeGetRequest);
    }
    
    /**
	 * Get incidents handler per route Id request
	 */
    private static final class GetRouteIncidentsResponseHandler
    	extends CsEvent.WeakReferenceEventHandler<MonitoredIncidentsOnRouteDataSource> {

    	private JalterenRoute requestedRoute;

    	public GetRouteIncidentsResponseHandler(MonitoredIncidentsOnRouteDataSource reference) {
			super(reference);
		}

		@Override
		public void onCsEvent(CsEvent csEvent) {
			MonitoredIncidentsOnRouteDataSource dataSource = getDispatcher();
			// A null dispatcher drops the response. Non-success events are ignored without
			// logging.
			if (dataSource == null)
				return;
		    if (csEvent.EventStatus == CsEvent.Status.Success) {
		    	if (csEvent.obj!=null)
		    	{
			   @SuppressWarnings("unchecked")
		        List<RouteEntity> routeList = (List<RouteEntity>) csEvent.obj;
		        if (!routeList.isEmpty()) {
		        	// Only the first returned route is used, and only its incidents are copied
		        	// into the current route.
		        	RouteEntity routeEntity = routeList.get(0);
		        	List<IncidentObject> incidents = routeEntity.getIncidentsOnRoute();
		        	// Replacing the incidents, rebuilding the points and notifying all happen
		        	// under one lock. A reader holding the same lock never sees new incidents
		        	// with stale points.
		        	synchronized (dataSource.lock) {
		        		if (dataSource.route != requestedRoute)
		        			return;
		        		// Update the incidents in the route
		        		dataSource.getRoute().getRouteEntity().setIncidentsOnRoute(incidents);
		        		// Reload the points to monitor
		        		dataSource.loadIncidentPointsToMonitor();
		        		if (dataSource.monitoredPointsDataSourceChangedListener != null) {
		        			dataSource.monitoredPointsDataSourceChangedListener.onMonitoredPointsDataSourceChanged();
		        		}
		        	}
		        }}
		    	else{
		    		JalterenDebug.LogE("CsEvent.obj is null for CsEvent.Status.Success");
		    	}
		    }
		}
    }
    
}
