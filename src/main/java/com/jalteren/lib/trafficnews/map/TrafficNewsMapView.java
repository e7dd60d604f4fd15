/*
 * Shows a Google map with traffic tiles, one route, one place marker, incident markers and a
 * current-location dot, and keeps the incident data tied to whichever target is shown.
 * initIfNeeded must run first because it creates the map and every overlay, and setVisibleViewPort
 * must run before incidents are fetched or route bounds are applied, since both read
 * visibleViewPort. A place goes through setPlace, then setRoute(LocationEntity), which requests
 * route points; DynamicRoutesCallback passes the result to setRoute(JalterenRoute), which draws it
 * and stores its incidents in the cache. The route overlay then reports bounds to
 * onRouteBoundsCalculated, which animates the camera. currentLocationId is shared by the
 * observers, the route broadcast filter and incidentDownloader, so each of them follows the target
 * that was set last.
 */
package com.jalteren.lib.trafficnews.map;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.maps.GeoPoint;
import com.jalteren.lib.Constants;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsOperationUtils;
import com.jalteren.lib.connectedservices.entities.CsEntityOperation;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.core.IBaseInterface;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.mapitems.places.PlaceMapItem;
import com.jalteren.lib.mapitems.places.PlaceMapItemOverlay;
import com.jalteren.lib.route.IOnRouteBoundsListener;
import com.jalteren.lib.route.IOnRoutesResultListener;
import com.jalteren.lib.route.JalterenRoute;
import com.jalteren.lib.route.RouteTileOverlay;
import com.jalteren.lib.route.RoutesCollection;
import com.jalteren.lib.route.dynamic.DynamicRouteManager;
import com.jalteren.lib.savedplaces.RequestRouteTracker;
import com.jalteren.lib.trafficnews.IRefreshable;
import com.jalteren.lib.trafficnews.incidents.IncidentCacheObserver;
import com.jalteren.lib.trafficnews.incidents.IncidentsCache;
import com.jalteren.lib.trafficnews.incidents.IncidentsCacheItem;
import com.jalteren.lib.trafficnews.incidents.IncidentsRequester;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.util.ScreenUtils;
import com.jalteren.lib.util.ZoomLevelManager;
import com.jalteren.lib.view.JalterenScrollView;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Each listener interface is wired up here: the camera listener in setUpMap, location in
 * enableFollowMe and onAttachedToWindow, route bounds on routeOverlay, and refresh and parallax
 * scroll by callers.
 */
public class TrafficNewsMapView extends MapView implements GoogleMap.OnCameraChangeListener, JalterenScrollView.IParallaxScrollListener,IRefreshable,LocationListener, IOnRouteBoundsListener
{
	/**
	 * The ordinals are used as z-indices, so the traffic tiles (0) are drawn below the route (1).
	 */
	private enum OverlaysZOrder{
		TRAFFIC_TILES_OVERLAY, ROUTE_OVERLAY
	}
	

	private GoogleMap map;

	private int currentParallaxScroll = 0;
	private Rect visibleViewPort;
	
	
	/**
	 * Wraps the same GoogleMap and holds the zoom level that the place and incident overlays read;
	 * setZoomLevel keeps it in step with the camera.
	 */
	private MockCustomMapView fakeMapView;
	/**
	 * Created only in the first pre-draw pass, so it is null until the view has been measured,
	 * which is why the methods that use it check for null.
	 */
	private NewTrafficTiles trafficTilesOverlay;
	private RouteTileOverlay routeOverlay;
	private PlaceMapItemOverlay placesOverlay;
	private CurrentLocationDot currentLocationPin;
	private boolean isExpanded = false;

	private MiniMapIncidentOverlay incidentsOverlay;
	
	
	/**
	 * Set by setNeedsUpdate and consumed the next time the window gains focus.
	 */
	private volatile boolean needUpdate = false;
	/**
	 * -1 means unset; onLocationChanged then takes the camera zoom at the first location fix.
	 */
	private int defaultMapZoomLevel = -1;
	private IncidentCacheObserver observer;
	
	// operation of the pending route request
	private CsEntityOperation routeRequestOperation = null;

	private BroadcastReceiver routeUpdateBroadcastReceiver = new RouteUpdateBroadcastReceiver();

	/**
	 * Starts as the cache's current-location id, is replaced by a place or route id, and is the
	 * key for incident lookups and the filter for route broadcasts.
	 */
	private int currentLocationId = IncidentsCache.getInstance().getCurrentLocationId();
	/**
	 * Bound to the thread that constructs the view; onRouteBoundsCalculated posts camera changes
	 * through it.
	 */
	private Handler uiThread = new Handler();
	/**
	 * flag to indicate whether Map view is used as FollowMe map
	 */
	private boolean isFollowMe = false;
	/**
	 * Remembers a request to start auto-updates that was made before the tiles overlay existed;
	 * the pre-draw listener applies it.
	 */
	private boolean isAutoUpdatesEnabled = false;
	
	/**
	 * flag that indicates whether the map and its overlays were initialized
	 */
	private boolean isInitialized = false;

	public TrafficNewsMapView(final Context context)
	{
		super( context );	
	}
	
	public TrafficNewsMapView( final Context context, final AttributeSet attrs )
	{
		super( context, attrs );		
	}
	
	/*
	 * Follow-me is off by default; while it is enabled the view listens
	 * for location changes and moves the camera to the new location.
	 */
	public void enableFollowMe(boolean enable){
		// The flag is kept so that onAttachedToWindow can subscribe again after the view is
		// detached and reattached.
		isFollowMe=enable;
		if(enable){
			IBaseInterface.BaseServices.getLocationService().addLocationListener(this);
		}
		else{
			IBaseInterface.BaseServices.getLocationService().removeLocationListener(this);
		}
	};

	/**
	 * Subscribes to location changes when follow-me is enabled
	 */
	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		if( !isInEditMode() )
		{
			if(isFollowMe){
				IBaseInterface.BaseServices.getLocationService().addLocationListener(this);
			}
			registerBroadcastReceiver();
		}
		
	};
	
	/**
	* Unsubscribes from location changes
	*/
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Removes the listener whatever isFollowMe is; the flag itself is left unchanged.
		IBaseInterface.BaseServices.getLocationService().removeLocationListener(this);
		unregisterBroadcastReceiver();
	}

	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus){
		super.onWindowFocusChanged(hasWindowFocus);
		// A pending update is applied only when focus returns: a new observer for
		// currentLocationId is registered with the cache and replaces the previous reference.
		if (hasWindowFocus && needUpdate){
			needUpdate = false;
			observer = null;
			observer = new MinimapIncidentsObserver(currentLocationId);
			IncidentsCache.getInstance().getItem(currentLocationId, observer);
		}
	}
	
	public void setNeedsUpdate(){
		needUpdate = true;
	}

	private void registerBroadcastReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		// Route results broadcast under this action reach RouteUpdateBroadcastReceiver while the
		// view is attached.
		intentFilter.addAction("broadcast_route_ready");

		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance( getContext() );
		broadcastManager.registerReceiver( routeUpdateBroadcastReceiver, intentFilter );
	}
	
	
	private void unregisterBroadcastReceiver(){
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance( getContext() );
		broadcastManager.unregisterReceiver( routeUpdateBroadcastReceiver );
	}


	public void initIfNeeded()
	{
		if( !isInitialized )
		{
			// The flag is set before any work, so a later call does nothing even if setup fails
			// partway through.
			isInitialized = true;

			try
			{
				// A failure here is only logged, and setUpMap still runs.
				MapsInitializer.initialize( getContext() );
			}
			catch( Exception e )
			{
				JalterenDebug.LogError( e );
			}

			setUpMap();

			ViewTreeObserver trafficViewTreeObserver = getViewTreeObserver();
			ViewTreeObserver.OnPreDrawListener trafficOPDL = new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw()
				{
					// The listener removes itself on its first call, so the tiles overlay is
					// created only once.
					getViewTreeObserver().removeOnPreDrawListener( this );

					// the tiles overlay needs the view size, so it is created once the view is measured
					trafficTilesOverlay = new NewTrafficTiles( map, getWidth(), getHeight() );
					trafficTilesOverlay.setZOrder( OverlaysZOrder.TRAFFIC_TILES_OVERLAY.ordinal() );
					if( isAutoUpdatesEnabled )
						trafficTilesOverlay.startAutoUpdates();

					return true;
				}
			};
			trafficViewTreeObserver.addOnPreDrawListener( trafficOPDL );

			// fakeMapView must exist before the place and incident overlays, which both take it.
			fakeMapView = new MockCustomMapView( map );

				routeOverlay = new RouteTileOverlay( getContext(), map );
				routeOverlay.setZOrder( OverlaysZOrder.ROUTE_OVERLAY.ordinal() );

				placesOverlay = new PlaceMapItemOverlay( getContext(), fakeMapView );
				placesOverlay.setGoogleMap( map );

				// Incidents start minimized with coalescing off; setExpanded switches both
				// settings.
				incidentsOverlay = new MiniMapIncidentOverlay( getContext(), fakeMapView, null );
				incidentsOverlay.setCoalescingEnabled( false );
				incidentsOverlay.setInitialMapItemState( MapItem.MapItemState.MINIMIZED );
				incidentsOverlay.setGoogleMap( map );
			
				currentLocationPin = new CurrentLocationDot( getContext(), map );
		}
	}

	public void enableCurrentLocation()
	{
		// Valid only after initIfNeeded, which creates currentLocationPin.
		currentLocationPin.enableCurrentLocation( true );
	}

	public void disableCurrentLocation()
	{
		currentLocationPin.enableCurrentLocation( false );
	}
	
	
	
	/**
	 * The camera starts at the device location if there is one, else at the stored known location,
	 * else at Constants.DEFAULT_LOCATION, always at zoom 11; the built-in location layer, location
	 * button and zoom controls are turned off.
	 */
	public void setUpMap() {
		map = getMap();		
		map.setIndoorEnabled(false);
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);		
		map.setOnCameraChangeListener(this);
		map.setMyLocationEnabled(false);
		
		
		Location cur = IBaseInterface.BaseServices.getLocationService().getCurrentLocation();
		LatLng lastKnownLocation = map.getCameraPosition().target;
		if(cur!= null){
			lastKnownLocation = new LatLng(cur.getLatitude(), cur.getLongitude());
		}
		else if (UserPreferences.hasKnownLocation()){
			lastKnownLocation = new LatLng(UserPreferences.getKnownLocation()[0], UserPreferences.getKnownLocation()[1]);
		}
		else {
			lastKnownLocation = Constants.DEFAULT_LOCATION;
		}
		
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(lastKnownLocation,11));
		UiSettings settings = map.getUiSettings();
		settings.setMyLocationButtonEnabled(false);
		settings.setZoomControlsEnabled(false);
	}

	/**
	 * Updates the overlay zoom level and the data store region
	 * after a camera change.
	 */
	@Override
	public void onCameraChange(CameraPosition position) {
		setZoomLevel(position);
		// The longitude is scaled to microdegrees and truncated, for example 4.9 becomes 4900000.
		CsDataStore.getInstance().setRegion((int) (position.target.longitude * 1E6));

	}
	
	private void setZoomLevel(CameraPosition position){
		if (position != null) {
			// The zoom is rounded, for example 11.6 gives 12, and incidents are re-coalesced only
			// when the rounded level changes, so small zoom changes do not regroup markers.
			int newZoom = Math.round(position.zoom);
			if (fakeMapView.getCurrentZoomLevel() != newZoom){
				fakeMapView.setCurrentZoomLevel(newZoom);
				incidentsOverlay.recoalesce();
			}
		}
	}


	/////////////////////////public methods/////////////////////////////////////////////////////

	public void animateTo(GeoPoint point){
		if (map!=null && point!=null){
			// The current zoom is truncated here, so 12.7 animates at 12, unlike the rounding in
			// setZoomLevel.
			animateTo(point, (int)map.getCameraPosition().zoom); 
		}
	}
	
	public void animateTo(GeoPoint point, int zoomLevel){
		if (map!=null && point!=null){
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(GeoUtils.geoPointToLatLng(point), zoomLevel));
		}
	}

	/**
	 * Sets the view height to viewPort.bottom and sets the route model again with this view as the
	 * bounds listener, so the route bounds are applied again. The map padding is set only after
	 * layout, so the map accounts for the covered top area. This needs initIfNeeded to have run.
	 */
	public void setVisibleViewPort(final Rect viewPort)
	{
		visibleViewPort = viewPort;

		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = viewPort.bottom;
		setLayoutParams( lp );

		routeOverlay.setModel( routeOverlay.getModel(), 0 );
		routeOverlay.setOnRouteBoundsReadyListener( this );

		getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout(){
				// Before API 16 the listener can only be removed with the older method name.
				if(Build.VERSION.SDK_INT < 16){
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				else{
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				map.setPadding(0, viewPort.top, 0, 0);
			}
		});
		setLayoutParams( lp );
	}

	@Override
	public void onParallaxScroll(final int distance)
	{
		// The map moves at 60% of the scroll distance, and only the difference from the offset
		// already applied is scrolled. For example, a distance of 100 gives a target of 60; with
		// 30 already applied, it scrolls by 30. A later distance of 50 then gives 30 - 60 = -30.
		int change = Math.round( distance*0.6f ) - currentParallaxScroll;
		scrollBy( 0, change );
		currentParallaxScroll += change;
	}

	/*
	  * Places
	  **************************************************************************************************/
	private void setPlaces( final Collection<LocationEntity> places ){
		
		ArrayList<PlaceMapItem> locations = new ArrayList<PlaceMapItem>();
		for( LocationEntity item : places )
		{
			// Entities without a geo point get no marker.
			if( item.getGeoPoint() != null )
			{
				PlaceMapItem mapItem = new PlaceMapItem( item );
				mapItem.setIconId( item.getIconResId() );
				locations.add( mapItem );
			}
			 
		}
		if (placesOverlay != null){
			placesOverlay.setContent(locations);
		}

	}
	
	public void setPlace(LocationEntity item){
		Collection<LocationEntity> locations = new ArrayList<LocationEntity>();
		// The current location and "here" produce no marker and clear the route; setPlaces then
		// receives an empty list.
		if (item != null && !item.isCurrentLocation() && !item.isHere()){
			locations.add(item);
			// The old route is cleared at once instead of staying on screen until the new request
			// returns.
			routeOverlay.setModel(null, 0);
			this.setRoute(item);
		} else {
			this.setRoute((JalterenRoute)null);
		}
		this.setPlaces(locations);
	}
	
	public void setRoute(LocationEntity location)
	{
		if (location == null){
			setRoute((JalterenRoute)null);
		}
		else{
			currentLocationId = location.getLocationId();
			// The previous pending request is cancelled, so only the latest destination's result
			// arrives.
			CsOperationUtils.forceCancelOperation( routeRequestOperation );

			// A destination that is too far is requested only if the user has requested a far
			// route to it before; the tolerance for zoom 11 matches the start zoom in setUpMap.
			if( !LocationEntity.isTooFar( location )
					|| RequestRouteTracker.userRequestTracker.checkIfFarAwayRouteRequestedBefore( location ) )
			{
				routeRequestOperation = DynamicRouteManager.getInstance().requestRoutePoints(
						Globals.getCurrentLocation(), location, 0L, new DynamicRoutesCallback(), false,
						ZoomLevelManager.getTolerance( 11 ), false );
			}
		}
	}
	
	public void setRoute(final JalterenRoute route) {
		if (route == null){
			// With no route, the view returns to the current location and fetches incidents for
			// the visible area after 300 ms.
			currentLocationId = IncidentsCache.getInstance().getCurrentLocationId();
			routeOverlay.setModel(null, 0);
			postDelayed(incidentDownloader, 300);
		}
		else{
			currentLocationId = route.getRouteEntity().getLocationId();
			// A route with a distance below 0.2 is not drawn, and its incidents are not put in the
			// cache.
			if (route.getRouteEntity().getDistance() < 0.2){
				routeOverlay.setModel(null, 0);
			}
			else{
				ArrayList<JalterenRoute> routes = new ArrayList<>();
				routes.add(route);
				routeOverlay.setModel(routes, 0);
				routeOverlay.setOnRouteBoundsReadyListener( this );
				
				observer = null;
				observer = new MinimapIncidentsObserver(currentLocationId);
				
				// Stores the route's own incidents in the cache under its location id; the
				// observer passes them on to the incident overlay.
				IncidentsCache.getInstance().putItem(currentLocationId, observer, route.getRouteEntity().getIncidentsOnRoute());
			}
		}
	}

	class MinimapIncidentsObserver implements IncidentCacheObserver {
		int locationId;
		MinimapIncidentsObserver(int locationId){
			this.locationId = locationId;
		}
		@Override
		public void onCacheItemChanged(IncidentsCacheItem item) {
			// The overlay may not exist yet if the cache reports before initIfNeeded.
			if (incidentsOverlay != null)
				incidentsOverlay.setIncidents(item);
			
		}
		
	}

	@Override
	public void refreshContent(){
		// incidents are only reloaded for the current location, not for a route
		if (IncidentsCache.isCurrentLocationId(currentLocationId)){
			// Posted with a delay so the map projection used by incidentDownloader reflects the
			// current layout.
			postDelayed(incidentDownloader, 300);
		}
	}
	
	public void refreshTraffic(){
		if (trafficTilesOverlay!=null){
			trafficTilesOverlay.refreshContent();
		}
		
	}

	@Override
	public void onLocationChanged(Location location) {
		if (defaultMapZoomLevel==-1){
			// The zoom present at the first fix is reused for every later fix unless
			// setDefaultZoomLevel overrides it.
			defaultMapZoomLevel = (int)map.getCameraPosition().zoom;
		}
		animateTo(GeoUtils.createGeoPoint( location.getLatitude(), location.getLongitude()), defaultMapZoomLevel);

	}
	
	public void setDefaultZoomLevel(int zoomLevel){
		defaultMapZoomLevel = zoomLevel;
	}
	

	private class RouteUpdateBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			JalterenRoute route = intent.getParcelableExtra( "jalteren_parcel_route" );
			// Routes computed for any target other than the one shown are ignored.
			if(route.getRouteEntity().getLocationId() == currentLocationId){
				setRoute( route );
			}
			
		}
	}
	
	private class DynamicRoutesCallback implements IOnRoutesResultListener
	{
		@Override
		public void onComplete( final RoutesCollection routes, boolean notifyUserAboutFailure )
		{
			routeRequestOperation = null;
			// An empty result is passed on as null, which switches the view back to the current
			// location.
			TrafficNewsMapView.this.setRoute( routes.isEmpty() ? null : routes.get( 0 ) );
		}

		@Override
		public void onError( CsEvent errorEvent, boolean notifyUserAboutFailure )
		{
			// On error the displayed route and currentLocationId are left as they are.
			routeRequestOperation = null;
		}
	}
	
	
	public boolean isExpanded()
	{
		return isExpanded;
	}

	public void setExpanded( boolean isExpanded )
	{
		this.isExpanded = isExpanded;
		// Expanded means idle, coalesced incidents; collapsed means minimized, uncoalesced
		// incidents; the overlay is redrawn at once.
		if( isExpanded )
			incidentsOverlay.setInitialMapItemState( MapItem.MapItemState.IDLE );
		else
			incidentsOverlay.setInitialMapItemState( MapItem.MapItemState.MINIMIZED );
		incidentsOverlay.setExpanded( isExpanded() );
		incidentsOverlay.setCoalescingEnabled( isExpanded );
		incidentsOverlay.draw( null, fakeMapView, false );
	}
	
	/**
	 * Converts the top-left and bottom-right corners of the visible viewport to map coordinates
	 * and requests incidents for that area under currentLocationId, so it needs setVisibleViewPort
	 * and initIfNeeded first.
	 */
	private Runnable incidentDownloader = new Runnable()
	{
		@Override
		public void run()
		{
			observer = null;
			observer = new MinimapIncidentsObserver( currentLocationId );
			IncidentsRequester.updateLastPosition(
					currentLocationId,
					map.getProjection().fromScreenLocation( new Point( visibleViewPort.left, visibleViewPort.top ) ),
					map.getProjection().fromScreenLocation( new Point( visibleViewPort.right, visibleViewPort.bottom ) ),
					observer );
		}
	};

	@Override
	public void onRouteBoundsCalculated( LatLngBounds bounds )
	{
		// The listener is removed so that each setModel results in only one camera move.
		routeOverlay.setOnRouteBoundsReadyListener( null );
		// The camera move is posted to uiThread instead of being made directly in this callback.
		TrafficNewsMapView.this.uiThread.post( new BoundsApplyingRunnable( bounds ) );
	}

	private class BoundsApplyingRunnable implements Runnable
	{
		private LatLngBounds bounds;

		public BoundsApplyingRunnable( LatLngBounds bounds )
		{
			this.bounds = bounds;
		}

		@Override
		public void run()
		{
			// The padding is the viewport top converted with scaledDensity and then doubled. For
			// example, a top of 300 px at density 3 gives (int)(100) * 2 = 200.
			map.animateCamera( CameraUpdateFactory.newLatLngBounds( bounds,
					(int) (visibleViewPort.top / ScreenUtils.getDisplayMetrics( getContext() ).scaledDensity) * 2 ) );
		}
	}
	
	public void startAutoUpdates(){
		// The flag is kept so that a tiles overlay created later also starts updating.
		isAutoUpdatesEnabled = true;
		if (trafficTilesOverlay != null){
			trafficTilesOverlay.startAutoUpdates();
		}
	}
	
	public void stopAutoUpdates(){
		// Clearing the flag also stops a tiles overlay created later from starting auto-updates.
		isAutoUpdatesEnabled = false;
		if (trafficTilesOverlay != null){
			trafficTilesOverlay.stopAutoUpdates();
		}
	}
	
}
