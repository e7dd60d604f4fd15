package com.jalteren.lib.route.dynamic;

import android.location.Location;
import android.util.SparseArray;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.connectedservices.entities.CsEntityOperation;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.connectedservices.entities.RouteEntity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.core.IBaseInterface;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.route.IOnRoutesResultListener;
import com.jalteren.lib.route.JalterenRoute;
import com.jalteren.lib.route.RoutesCollection;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This singleton object helps you to request and manage dynamic
 * routes/alternate routes
 * 
 */
public class DynamicRouteManager {

	/** Single instance */
	private static DynamicRouteManager instance = null;

	/** An array that stores the internal collection */
	private SparseArray<List<RoutesCollection>> routesCollection;

	/**
	 * Sent as "maxalternates" on every routefind request. requestRoutePoints overwrites it with
	 * its own maxAlternates afterwards.
	 */
	private final int MAX_ALTERNATE_ROUTES = 1;
	/**
	 * Lifetime of a cached collection in milliseconds: 170000 ms is 170 s, or 2 min 50 s. After
	 * this DynamicRoutesCollection removes itself from the cache.
	 */
	private static final long ROUTE_EXPIRATION_PERIOD = 170000l;

	private DynamicRouteManager() {
		routesCollection = new SparseArray<List<RoutesCollection>>();
	}

	/** Gets the current instance of the class */
	public static DynamicRouteManager getInstance() {
		// Every cache method locks on this instance, so getInstance must have run before any of
		// them is called.
		if (instance == null) {
			instance = new DynamicRouteManager();
		}
		return instance;
	}

	/**
	 * Executes a basic routefind request with no departuretime defaulting to
	 * now.
	 * 
	 * @param origin
	 *            The origin of the route
	 * @param destinationEntity
	 *            The destination of the route
	 * @param onRoutesResultListener
	 *            The interface to send the results to
	 * @param isForced
	 *            True if we need to get a whole new collection
	 */
	public CsEntityOperation requestRoutes(GeoPoint origin,
			LocationEntity destinationEntity,
			IOnRoutesResultListener onRoutesResultListener, boolean isForced) {
		// A departure time of 0 leaves the departuretime parameter out of the request. Failures
		// are not flagged for the user.
		return requestRoutes(origin, destinationEntity, 0, onRoutesResultListener, isForced, false);
	}

	/**
	 * Executes a routefind request.
	 * 
	 * @param origin
	 *            The origin point
	 * @param destinationEntity
	 *            The destination entity
	 * @param departTime
	 *            The time of departure in milliseconds
	 * @param onRoutesResultListener
	 *            The interface to send the results to
	 * @param isForced
	 *            True if we need to get a whole new collection
	 */
	public CsEntityOperation requestRoutes(GeoPoint origin,
			LocationEntity destinationEntity, long departTime,
			final IOnRoutesResultListener onRoutesResultListener,
			boolean isForced) {
		return requestRoutes(origin, destinationEntity, departTime, onRoutesResultListener, isForced, false);
	}
		
	/**
	 * Executes a routefind request.
	 * 
	 * @param origin
	 *            The origin point
	 * @param locationEntity
	 *            The destination entity
	 * @param departureTime
	 *            The time of departure in milliseconds
	 * @param callback
	 *            The interface to send the results to
	 * @param isForced
	 *            True if we need to get a whole new collection
	 * @param notifyUser
	 * 			  True, if the user should be notified about the failure
	 * @return CsEntityOperation object
	 */
	public CsEntityOperation requestRoutes(GeoPoint origin, 
			LocationEntity locationEntity, long departureTime,
            IOnRoutesResultListener callback, 
            boolean isForced, boolean notifyUser) {
		
        // Check Params
        if (callback == null) {
        	// Without a callback there is nowhere to deliver a result, so nothing is requested and
        	// null is returned.
        	return null;
        }

        // A missing waypoint is reported through onError with status NA, and no request is sent.
        if (origin == null || locationEntity == null) {
            JalterenDebug.LogE("One of waypoints is null!");
            callback.onError(new CsEvent(CsEvent.Status.NA), notifyUser);
            return null;
        }

        RoutesCollection csResponse = null;
        final int locationId = locationEntity.getLocationId();
        
        // Matches departure time exactly and accepts any geometry tolerance (-1).
        if (!isForced) {
            // Return collection from cache, if any
            csResponse = getRoutesFromCache(locationId, departureTime, -1);
        } else {
            // If <isForced> is enabled then remove all collections from cache
            deleteRoutesForLocation(locationId);
        }

        // On a cache hit nothing is submitted, so the method returns null. Callers must accept a
        // null operation even on success.
        if (csResponse != null) { 
        	// Return the cached response
            callback.onComplete(csResponse, notifyUser);
        } else {
            CsEntityOperation op = null;
            
            // Create the request and the response handler
            final CsRequest req = getRouteFindRequest(origin, locationEntity, "s", departureTime, -1);
            final Class<? extends RouteEntity.RouteXmlParser> parserClass = RouteEntity.RouteXmlParser.class;
            // No collection to replace is given, so a successful response is appended to the
            // location's list.
            final CsEvent.EventHandler handler = 
            		new RouteInfoResponseHandler(this, null, locationId, -1, departureTime, callback, notifyUser);
            
            // Add to the queue and start processing the request
            op = new CsEntityOperation(parserClass, handler); 
            op.submit(req);
            
            return op;
        }
        
        return null;
	}

	/**
	 * Executes a routefind request that also returns the route points.
	 * 
	 * @param origin The origin point
	 * @param destinationEntity The destination entity
	 * @param departureTime The time of departure in milliseconds
	 * @param onRoutesResultListener The interface to send the results to 
	 * @param isForced True if we need to get a whole new collection
	 * @param geoTolerance The amount of smoothing on the points
	 * @param maxAlternates Maximum alternates		
	 * @param notifyUser True, if the user should be notified about the failure
	 */
	public CsEntityOperation requestRoutePoints(GeoPoint origin,
			LocationEntity destinationEntity, long departureTime,
			final IOnRoutesResultListener onRoutesResultListener,
			boolean isForced, int geoTolerance,
			int maxAlternates, boolean notifyUser) {

		// Asserts run only when assertions are enabled. Otherwise a null destination fails at
		// getLocationId.
		assert onRoutesResultListener != null : "callback cannot be null";
		assert destinationEntity != null : "destination cannot be null";
		
		CsEntityOperation op = null;
		RoutesCollection csResponse = null;
		final int locationId = destinationEntity.getLocationId();
		
		// Exact match on both departure time and geometry tolerance.
		if (!isForced) {
			/**
			 * Request collection from the cache matching exactly the request
			 * parameters.
			 */
			csResponse = getRoutesFromCache(locationId, departureTime, geoTolerance);
			
			if (csResponse == null) {
				RoutesCollection collection = getRoutesFromCache(locationId, departureTime, -1);
				
				if (collection != null) {
					if (collection.isRoutePointsPresent) {
						
					}		
				}
			}		
		} else {
			// If <isForced> is enabled then remove all collections from cache
             deleteRoutesForLocation(locationId);
		}
		
		// A cached entry is reused only while its points are marked present. clearRouteDetails and
		// clearDetailsIfMoved reset that flag to force a new request.
		if (csResponse != null && csResponse.isRoutePointsPresent) {
            onRoutesResultListener.onComplete(csResponse, notifyUser);
        } else {
        	// Create the request and the response handler
    		final CsRequest req = getRouteFindRequest(origin, destinationEntity, "s,p,i", departureTime, geoTolerance );
    		// Overrides the MAX_ALTERNATE_ROUTES value set inside getRouteFindRequest.
    		req.setParameter("maxalternates", maxAlternates);
    		final Class<? extends RouteEntity.RouteXmlParser> parserClass = RouteEntity.RouteXmlParser.class;
    		// Either null or the matching cached entry whose points were cleared. On success the
    		// handler removes it, so the new response takes its place.
    		final RoutesCollection routesCollection = csResponse;
    		final CsEvent.EventHandler handler = new RoutePointsResponseHandler(
    				this, routesCollection, locationId, geoTolerance, departureTime, onRoutesResultListener, notifyUser);
    		
    		// Add to the queue and start processing the request
    		op = new CsEntityOperation(parserClass, handler); 
    		op.submit(req);
    		return op;
        }
		
        return null;
	}

	/**
	 * Executes a routefind request that also returns the route points, with a
	 * single alternate route.
	 * 
	 * @param origin
	 *            The origin point
	 * @param destinationEntity
	 *            The destination entity
	 * @param departTime
	 *            The time of departure in milliseconds
	 * @param onRoutesResultListener
	 *            The interface to send the results to
	 * @param isForced
	 *            True if we need to get a whole new collection
	 * @param geoTolerance
	 *            The amount of smoothing on the points
	 * @param notifyUser
	 * 			  True, if the user should be notified about the failure
	 * @return CsEntityOperation object
	 */
	public CsEntityOperation requestRoutePoints(GeoPoint origin,
			LocationEntity destinationEntity, long departTime,
			final IOnRoutesResultListener onRoutesResultListener,
			boolean isForced, int geoTolerance,
			boolean notifyUser) {
		// Always asks for one alternate.
		return requestRoutePoints(origin, destinationEntity, departTime,
				onRoutesResultListener, isForced, geoTolerance, 1, notifyUser);
	}

	/**
	 * Checks to see if the response is a reroute of an old response
	 * 
	 * @param csResponse
	 *            The route we are checking
	 * @return true if that route is a reroute
	 */
	private boolean isReroute(RoutesCollection csResponse) {
		
		// True when the cache already holds a collection with the same departure time that is not
		// equal to the new response.
		boolean isReroute = false;
		
		// Same lock as every other cache method. The lock is reentrant, so callers already holding
		// it may call in.
		synchronized (instance) {
			if (csResponse != null) {
				List<RoutesCollection> collections = routesCollection.get(csResponse.locationId);
				
				if (collections != null) {
					
					for (int i = 0; i < collections.size(); i++) {
						
						if (collections.get(i).departureTime == csResponse.departureTime) {
							if (!collections.get(i).equals(csResponse)) {
								return true;
							}
						}
					}
				}
			}
			
			return isReroute;
		}
	}

	/**
	 * Deletes all the routes for a specified location
	 * 
	 * @param locationId
	 *            The location to delete the routes for
	 */
	public void deleteRoutesForLocation(int locationId) {
		
		synchronized (instance) {
			// Drops the whole list, so later cache lookups for this location return null.
			routesCollection.remove(locationId);
		}
	}

	/**
	 * Deletes a route from the cache
	 * 
	 * @param collection
	 *            The routescollection to delete
	 */
	public void deleteRouteFromCache(RoutesCollection collection) {
		
		synchronized (instance) {
			if (collection != null) {
				
				List<RoutesCollection> list = routesCollection.get(collection.locationId);
				
				if (list != null) {
					
					for (int i = 0; i < list.size(); i++) {
						// Identity comparison: only this exact object is removed, at most once,
						// even if another entry compares equal.
						if (collection == list.get(i)) {
							list.remove(i);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Gets a routefind request
	 * 
	 * @param waypoint2
	 *            The origin point
	 * @param destinationEntity
	 *            The destination point
	 * @param requestDataTypes
	 *            The data types being requested
	 * @param departureTime
	 *            The time of departure
	 * @param geoTolerance
	 *            The amount of smoothing on the points
	 * @return A CsRequest object
	 */
	private CsRequest getRouteFindRequest(GeoPoint waypoint2,
			LocationEntity destinationEntity, String requestDataTypes,
			long departureTime, int geoTolerance) {
		final CsRequest csRequest = new CsRequest(CsRequest.Type.RouteFind);
		// E6 values are millionths of a degree, e.g. 47606209 becomes 47.606209.
		final double latitude = waypoint2.getLatitudeE6() / 1E6;
		final double longitude = waypoint2.getLongitudeE6() / 1E6;
		Location currentLocation = IBaseInterface.BaseServices.getLocationService().getCurrentLocation();
		
		// The server is chosen from the origin longitude in E6 form.
		csRequest.setServerPath(CsDataStore.getInstance().getApiServer(waypoint2.getLongitudeE6()));
		
		String lat1 = String.valueOf(latitude);
		String lon1 = String.valueOf(longitude);
		
		StringBuilder sb = new StringBuilder();
		sb.append(lat1);
		sb.append(',');
		sb.append(lon1);
		
		// Bearing and speed are appended only when the current fix has a bearing, giving
		// "lat,lon,bearing,speed" instead of "lat,lon".
		if(currentLocation != null && currentLocation.hasBearing()){
			sb.append(','); sb.append(currentLocation.getBearing());
			sb.append(','); sb.append(currentLocation.getSpeed());			
		}
		
		// Yields the key "wp_1" for the origin; "wp_2" below holds the destination.
		csRequest.setParameter(String.format("wp_%s", "1"), sb.toString());
		csRequest.setParameterSeparated(String.format("wp_%s", "2"), ',',
				new double[] { destinationEntity.getLatitude(), destinationEntity.getLongitude() });
		csRequest.setParameter("maxalternates", MAX_ALTERNATE_ROUTES);
		
		// Zero or negative departure times omit the parameter.
		if (departureTime > 0)
		{
			csRequest.setParameter("departuretime", Utility.getCsTimeFormatFromMs(departureTime));
		}
		
		// Negative tolerances, such as -1, omit the parameter.
		if (geoTolerance >= 0)
		{			
			csRequest.setParameter("geometrytolerance", geoTolerance);
		}

		csRequest.setParameter("routeoutputfields", requestDataTypes);
		csRequest.setParameter("usetraffic", true);

		return csRequest;
	}

	/**
	 * Checks to see if there is a cached route that matches the specified
	 * requirements.
	 * 
	 * @param locationId
	 *            The destination of the route
	 * @param departureDime
	 *            The depature time from the origin
	 * @param geoTolerance
	 *            The amount of smoothing on the points, or -1 to match any
	 * @return If a matching route is found, returns a single RoutesCollection
	 *         object
	 */
	private RoutesCollection getRoutesFromCache(int locationId,
			long departureDime, int geoTolerance) {
		
		// Returns the first match in list order, or null. A tolerance of -1 acts as a wildcard.
		RoutesCollection csResponse = null;
		
		synchronized (instance) {
			
			List<RoutesCollection> collections = routesCollection.get(locationId);
			
			/** If there is a list of routescollection, iterate through it**/
			if (collections != null) {
				
				for (int i = 0; i < collections.size(); i++) {
					RoutesCollection collection = collections.get(i);
					
					/**Match routes by their departuretime**/
					if (departureDime == collection.departureTime) {
						if (geoTolerance == -1) {
							csResponse = collection;
							break;
						} else if (geoTolerance == collection.geoTolerance) {
							csResponse = collection;
							break;
						}
					}
				}
			}
			
			return csResponse;
		}
	}

	/**
	 * This method clears the route details from the cache.
	 * 
	 * @param locationId
	 *            The id of the location that the route goes to
	 */
	public void clearRouteDetails(int locationId) {
		
		// Only the points flag is reset. The collections stay cached and can still satisfy lookups
		// that don't need points.
		synchronized (instance) {
			
			if (routesCollection != null) {
				
				List<RoutesCollection> routesCol = routesCollection.get(locationId);
				
				/** Iterates through all the route collections and marks the route details as absent **/
				if (routesCol != null) {
					for (RoutesCollection routes : routesCol) {
						routes.isRoutePointsPresent = false;
					}
				}
			}
		}
	}

	/**
	 * This method compares your current location to the route start point. If
	 * you are more than 200 meters away from the route start point, the route
	 * details are marked as absent so that they get requested again. Without a
	 * known location, all route details for the location are cleared.
	 * 
	 * @param locationId
	 *            The id of the location that the route goes to
	 */
	public void clearDetailsIfMoved(int locationId) {
		// With no location fix every collection is reset first. The distance check below still
		// runs afterwards.
		if (!Globals.hasLocation) {
			clearRouteDetails(locationId);
		}

		synchronized (instance) {
			
			if (routesCollection != null) {
				
				List<RoutesCollection> routesCol = routesCollection.get(locationId);
				
				if (routesCol != null) {

					for (RoutesCollection routes : routesCol) {

						// Only the first route of each collection is checked, and its first route
						// point is taken as the start.
						JalterenRoute route = routes.isEmpty() ? null : routes.get(0);
						
						/** Gets the first point in the route **/
						if (route != null && route.getRouteEntity() != null && 
								route.getRouteEntity().getRoutePoints() != null && 
								!route.getRouteEntity().getRoutePoints().isEmpty() && 
								//computes the distance between you and the start of the route
								GeoUtils.distanceKM((route.getRouteEntity().getRoutePoints().get(0)).point, Globals.getCurrentLocation()) > .2) {
							routes.isRoutePointsPresent = false;
						}
					}
				}
			}
		}
	}


	/**
	 * Stores a response that includes route points, replacing the stale entry or, on a reroute,
	 * the location's whole list.
	 */
	private static final class RoutePointsResponseHandler
			extends RouteResponseHandler {

		public RoutePointsResponseHandler(DynamicRouteManager reference, RoutesCollection collectionToReplace, int locationId,
				int geoTolerance, long departureTime, IOnRoutesResultListener callback, boolean notifyUserAboutFailure) {
			super(reference, collectionToReplace, locationId, geoTolerance, departureTime, callback,
					notifyUserAboutFailure);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void onCsEvent(CsEvent csEvent) {
			// When we get the response
			final DynamicRouteManager dispatcher = getDispatcher();
			if (dispatcher == null)
				return;

			boolean hasCompletedSuccessfully = false;
			
			// The list is created before the outcome is known, so a failed response still leaves
			// an empty list in the cache.
			List<RoutesCollection> collections = dispatcher.routesCollection.get(getLocationId());
			
			/** Creates the route list if it does not exist yet **/ 
			if (collections == null) {
				collections = new ArrayList<RoutesCollection>();
				dispatcher.routesCollection.put(getLocationId(), collections);
			}

			// The expiry timer starts here, even if this collection is later discarded because the
			// response failed.
			RoutesCollection csResponse = new DynamicRoutesCollection(getLocationId(), ROUTE_EXPIRATION_PERIOD);
			csResponse.departureTime = getDepartureTime();
			csResponse.geoTolerance = getGeoTolerance();

			if (csEvent.EventStatus == CsEvent.Status.Success) {
				// we got response from CS
				if (csEvent.obj != null) {
					//if not null
					final List<RouteEntity> entityList = (List<RouteEntity>) csEvent.obj;

					for (RouteEntity routeEntity : entityList) {
						routeEntity.setLocationId(getLocationId());
						csResponse.add(new DynamicRoute(routeEntity));
					}
					// Sorted by the routes' natural order. clearDetailsIfMoved inspects index 0.
					Collections.sort(csResponse);
					csResponse.isRoutePointsPresent = true;

					// Checked before the new collection is added, so it compares only against
					// entries already cached.
					if (dispatcher.isReroute(csResponse)) {
						JalterenDebug.LogD(
								"Reroute occured! Clearing old route entries!");
						// This discards the list held in collections, so a new list must be put in
						// its place before adding.
						dispatcher.deleteRoutesForLocation(getLocationId());
						// The old list was dropped from the cache; start a fresh one for the new response
						collections = new ArrayList<RoutesCollection>();
						dispatcher.routesCollection.put(getLocationId(), collections);
					} else {
						// A null collection to replace is ignored by deleteRouteFromCache.
						dispatcher.deleteRouteFromCache(getCollectionToReplace());
					}

					collections.add(csResponse);
					hasCompletedSuccessfully = true;
				} else {
					JalterenDebug.LogE("CsEvent.obj is null for CsEvent.Status.Success");
				}
			} else {
				JalterenDebug.LogE(csEvent.toString());
			}

			if (hasCompletedSuccessfully) {
				getCallback().onComplete(csResponse, isNotifyUserAboutFailure());
			} else {
				getCallback().onError(csEvent, isNotifyUserAboutFailure());
			}	
		}
	}

	/**
	 * Stores a response without points. geoTolerance and isRoutePointsPresent stay as
	 * RoutesCollection sets them.
	 */
	private static final class RouteInfoResponseHandler
			extends RouteResponseHandler {

		public RouteInfoResponseHandler(DynamicRouteManager reference, RoutesCollection collectionToReplace, int locationId,
				int geoTolerance, long departureTime, IOnRoutesResultListener callback, boolean notifyUserAboutFailure) {
			super(reference, collectionToReplace, locationId, geoTolerance, departureTime, callback,
					notifyUserAboutFailure);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void onCsEvent(CsEvent csEvent) {
			// When we get the response

			final DynamicRouteManager dispatcher = getDispatcher();
			if (dispatcher == null)
				return;

			boolean hasCompletedSuccessfully = false;

			List<RoutesCollection> collections = dispatcher.routesCollection.get(getLocationId());
			
			/** Creates the route list if it does not exist yet **/ 
			if (collections == null) {
				collections = new ArrayList<RoutesCollection>();
				dispatcher.routesCollection.put(getLocationId(), collections);
			}

			RoutesCollection csResponse = new DynamicRoutesCollection(getLocationId(), ROUTE_EXPIRATION_PERIOD);
			csResponse.departureTime = getDepartureTime();

			if (csEvent.EventStatus == CsEvent.Status.Success) {
				// we got response from CS
				if (csEvent.obj != null) {
					// if not null
					final List<RouteEntity> entityList = 
							(List<RouteEntity>) csEvent.obj;

					for (RouteEntity routeEntity : entityList) {
						routeEntity.setLocationId(getLocationId());
						csResponse.add(new DynamicRoute(routeEntity));
					}
					Collections.sort(csResponse);
					// Appended without removing older entries. An earlier one with the same
					// departure time is still found first by getRoutesFromCache.
					collections.add(csResponse);
					hasCompletedSuccessfully = true;
				} else {
					JalterenDebug.LogE(
						"CsEvent.obj is null for CsEvent.Status.Success"
							);
				}
			} else {
				JalterenDebug.LogE(csEvent.toString());
			}

			if (hasCompletedSuccessfully) {
				getCallback().onComplete(csResponse, isNotifyUserAboutFailure());
			} else {
				getCallback().onError(csEvent, isNotifyUserAboutFailure());
			}	
		}		
	}
}
