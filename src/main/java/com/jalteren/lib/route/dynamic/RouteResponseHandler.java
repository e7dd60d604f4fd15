/*
 * Carries the context of one routefind request, including destination location id, departure time,
 * tolerance, listener, notify flag and any collection to replace, from submission to its response.
 * Subclasses read it in onCsEvent to file the result in the manager's cache and report to the
 * listener.
 */
package com.jalteren.lib.route.dynamic;

import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.route.IOnRoutesResultListener;
import com.jalteren.lib.route.RoutesCollection;

public abstract class RouteResponseHandler
		extends CsEvent.WeakReferenceEventHandler<DynamicRouteManager> {

	private final int locationId;
	private final long departureTime;
	private final IOnRoutesResultListener callback;
	private final boolean notifyUserAboutFailure;
	/**
	 * Null for route-info requests; the points handler removes this exact instance from the cache
	 * unless a reroute clears the whole location.
	 */
	private final RoutesCollection collectionToReplace;
	/**
	 * Route-info requests pass -1; the points handler copies it onto the new collection so cache
	 * lookups can match it.
	 */
	private final int geoTolerance;


    public RouteResponseHandler(final DynamicRouteManager reference,
				RoutesCollection collectionToReplace, final int locationId, int geoTolerance,
                final long departureTime, final IOnRoutesResultListener callback,
                final boolean notifyUserAboutFailure) {
		super(reference);
        this.locationId = locationId;
        this.departureTime = departureTime;
        this.callback = callback;
        this.notifyUserAboutFailure = notifyUserAboutFailure;
        this.collectionToReplace = collectionToReplace;
        this.geoTolerance = geoTolerance;
    }

    public int getLocationId() {
        return locationId;
    }

    public long getDepartureTime() {
        return departureTime;
    }

    public IOnRoutesResultListener getCallback() {
        return callback;
    }

    public boolean isNotifyUserAboutFailure() {
        return notifyUserAboutFailure;
    }

    public RoutesCollection getCollectionToReplace() {
		return collectionToReplace;
	}

    public int getGeoTolerance() {
        return geoTolerance;
    }
}
