/*
 * Holds one set of routes and, on a background thread started by the constructor, turns them into
 * Android Path objects in spherical Mercator world coordinates plus the LatLngBounds enclosing all
 * their points. buildPaths fills paths and bounds, sets the volatile pathsReady flag, and posts
 * the bounds to the listener through a Handler on the constructing thread. Readers poll
 * isRouteReady; getPaths and getBounds return null until it is true.
 */
package com.jalteren.lib.route;

import android.graphics.Path;
import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;
import com.jalteren.lib.connectedservices.entities.RouteEntity;
import com.jalteren.lib.route.custom.CustomRoute;

import java.util.ArrayList;
import java.util.List;

class RouteTileOverlayItem {
	private ArrayList<JalterenRoute> routes;
	private ArrayList<Path> paths = new ArrayList<Path>();
	private LatLngBounds bounds;
	private SphericalMercatorProjection projection;
	private boolean isReachedDestination = false;
	private IOnRouteBoundsListener routeBoundsListener;
	private Handler uiThread;
	/**
	 * Volatile so that the build thread's write is seen by tile-rendering threads without locking.
	 */
	private volatile boolean pathsReady = false;

	public RouteTileOverlayItem(ArrayList<JalterenRoute> routes, SphericalMercatorProjection projection, IOnRouteBoundsListener listener) {
		this.routes = routes;
		this.projection = projection;
		this.routeBoundsListener = listener;
		// A Handler created this way binds to the calling thread's Looper, so construction needs a
		// thread with a Looper, and the bounds callback runs on that thread.
		this.uiThread = new Handler();

	    if(routes == null) {
	        throw new IllegalArgumentException("Routes are null");
	    }
	    
		new Thread(new Runnable() {
			@Override
			public void run() {
		 		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		 		buildPaths();
			}
		}).start();
	}

	public ArrayList<Path> getPaths() {
		return !isRouteReady() ? null : paths;
	}

	private Path pathFromEntity(RouteEntity re, SphericalMercatorProjection projection) {
		if (re == null){
			return null;
		}
		Path p = new Path();
		List<RouteEntity.RoutePoint> pts = re.getRoutePoints();
		// An empty point list yields an empty Path and leaves bounds unchanged.
		if(!pts.isEmpty()) {
			Point point;
			// E6 integers are microdegrees: 52370216 becomes 52.370216 degrees before projection.
			LatLng latLng = new LatLng(pts.get(0).point.getLatitudeE6()/1E6, pts.get(0).point.getLongitudeE6()/1E6);
			point = projection.toPoint(latLng);
			p.moveTo((float)point.x, (float)point.y);
			// Bounds grow across all routes, seeded by the first point seen.
			if (this.bounds == null) {
				this.bounds = new LatLngBounds(latLng, latLng);
			} else {
				this.bounds = this.bounds.including(latLng);
			}
			for (int i=1; i<pts.size(); i++) {
				latLng = new LatLng(pts.get(i).point.getLatitudeE6()/1E6, pts.get(i).point.getLongitudeE6()/1E6);
				point = projection.toPoint(latLng);
				p.lineTo((float)point.x, (float)point.y);
				this.bounds = this.bounds.including(latLng);
			}
		}
		
		return p;
	}
	
	private synchronized void buildPaths() {
		if (this.routes == null) {
			return;
		}
		
		paths.clear();

		this.bounds = null;	

		// First pass: routes without a dynamic entity get one path each, and a route entity whose
		// distance is below .20 sets the reached-destination flag.
		for (JalterenRoute route : routes) {
			if (route.isCustom && ((CustomRoute)route).getDynamicRouteEntity()!=null) continue;
			paths.add(pathFromEntity(route.getRouteEntity(), projection));
			if(route.getRouteEntity().getDistance() < .20) { 
				setReachedDestination(true);
			}
		}
		
		// Second pass: each custom route with a dynamic entity adds two paths, the dynamic one
		// first, so the path list can hold more entries than routes.
		for (JalterenRoute route : routes) {
			if (route.isCustom && ((CustomRoute)route).getDynamicRouteEntity()!=null) {
				RouteEntity dre = ((CustomRoute)route).getDynamicRouteEntity();
				if(dre.getDistance() < .20) {
					// When the dynamic entity's distance is below .20, everything collected so far
					// is dropped, the flag is reset, only this route's own entity is kept, and no
					// later routes are looked at.
					setReachedDestination(false);
					paths.clear();
					//bounds are null don't longer care of old routes
					this.bounds = null;
					paths.add(pathFromEntity(route.getRouteEntity(), projection));
					break;
				}
				paths.add(pathFromEntity(dre, projection));
				paths.add(pathFromEntity(route.getRouteEntity(), projection));
				if(route.getRouteEntity().getDistance() < .20) { 
					setReachedDestination(true);
				}
			}
		}
		
		// Set before the bounds check, so tiles can render even when no point produced bounds.
		pathsReady = true;
		
		if (this.bounds == null) {
			return;
		}
		LatLng southWest = this.bounds.southwest;
		LatLng northEast = this.bounds.northeast;
		
		final LatLngBounds routeBounds = new LatLngBounds(southWest, northEast);

		// Posted through the Handler so the listener runs on the constructing thread rather than
		// on the build thread.
		this.uiThread.post(new Runnable() {
			@Override
			public void run() {
				if(routeBoundsListener != null) {
					routeBoundsListener.onRouteBoundsCalculated(routeBounds);
				}
			}
		});
	}

	public LatLngBounds getBounds() { return !isRouteReady() ? null : this.bounds; }

	public boolean isRouteReady() {
		return pathsReady && (paths != null && !paths.isEmpty());
	}
	
	public ArrayList<JalterenRoute> getRoutes() {
		return routes;
	}

	public boolean isReachedDestination(){
		return isReachedDestination;
	}
	
	public void setReachedDestination(boolean value) {
		this.isReachedDestination = value;
	}
	
}
