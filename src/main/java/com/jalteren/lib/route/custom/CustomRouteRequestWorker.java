/*
 * Runs the request chain for one custom route: a route request, then IAT data if calculateIAT is
 * set, then a dynamic route if includeDynamic is set and a location is given. Each step is a
 * listener class that starts the next, collecting results in a RoutesCollection for the end
 * point's location id and reporting it once to the callback. A failed route or IAT request reaches
 * callback.onError, while a failed dynamic request still delivers what was collected.
 */
package com.jalteren.lib.route.custom;

import android.os.Handler;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.connectedservices.entities.CsEntityOperation;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.connectedservices.entities.RouteEntity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.route.IOnRoutesResultListener;
import com.jalteren.lib.route.RoutesCollection;
import com.jalteren.lib.route.dynamic.DynamicRouteManager;

import java.util.Collections;

public class CustomRouteRequestWorker extends CustomRouteWorker<IOnRoutesResultListener> {

	/**
	 * Holds the custom route first and possibly a dynamic route, carrying the same departure time
	 * and tolerance as the request.
	 */
	private RoutesCollection routesCollection;
	/**
	 * Supplies the end point position when the route has none, and is the destination for the
	 * dynamic route request.
	 */
	private LocationEntity location;
	private int locationID;
	private long departureTime;
	private int geoTolerance;
	private boolean notifyUserAboutFailure;
	private boolean saveResult;
	private boolean includeDynamic;
	private boolean calculateIAT;
    private boolean forceDynamicIAT;
	private Handler handler = new Handler();

	public CustomRouteRequestWorker(CustomRouteManager manager, CustomRoute route, LocationEntity location, int geoTolerance, long departureTime,
			boolean calculateIAT, boolean forceDynamicIAT, boolean includeDynamic, boolean saveResult, boolean notifyUserAboutFailure, IOnRoutesResultListener callback) {
		super(manager, route, callback);
		this.location = location;
		// The route must already have an end point; its location id keys the result collection.
		locationID = route.getEndPoint().getLocationID();
		this.departureTime = departureTime;
		this.geoTolerance = geoTolerance;
		this.notifyUserAboutFailure = notifyUserAboutFailure;
		this.saveResult = saveResult;
		this.includeDynamic = includeDynamic;
		this.calculateIAT = calculateIAT;
		this.forceDynamicIAT = forceDynamicIAT;

		routesCollection = new RoutesCollection(locationID);
		routesCollection.departureTime = departureTime;
		routesCollection.geoTolerance = geoTolerance;

	}

	@Override
	public void run() {
		// Entry point of the chain; CustomRouteRequestListener receives the route response.
		requestRoute(new CustomRouteRequestListener());
	}

	/**
	 * request primary route
	 * 
	 * @param callback
	 *            - IOnRoutesResultListener
	 */
	private void requestRoute(IOnRoutesResultListener callback) {

		Log.d("test", "requestRoute");
		// Without an end point position the location's point is copied in; with neither, the
		// callback gets an NA error and no request is sent.
		if (route.getEndPoint().getPos() == null) {
			if (this.location == null) {
				JalterenDebug.LogE("Location pos is missing!");
				if (callback != null) {
					callback.onError(new CsEvent(CsEvent.Status.NA), notifyUserAboutFailure);
				}
				return;
			}
			// Changes the route's end point in place, so the position stays set for later
			// requests.
			route.getEndPoint().setPos(location.getGeoPoint());
		}

		CsRequest request = CustomRouteUtils.getRouteRequest(route, departureTime, geoTolerance);

		// The response is parsed as route XML and handed to CustomRouteResponseHandler with the
		// same save and notify flags, which then calls the given listener.
		CsEntityOperation csOp = new CsEntityOperation(RouteEntity.RouteXmlParser.class, new CustomRouteResponseHandler(manager,
				route, departureTime, geoTolerance, saveResult, notifyUserAboutFailure, callback));
		csOp.submit(request);
	}

	private class CustomRouteRequestListener implements IOnRoutesResultListener {
		@Override
		public void onComplete(RoutesCollection routes, boolean notifyUserAboutFailure) {
			Log.d("test", "custom sucess");
			// Replaces the worker's route with the returned one so later steps and the dynamic
			// comparison use the fresh data.
			route = (CustomRoute) routes.get(0);
			final IATCompleteListener nextStepCallback = new IATCompleteListener();
			if (calculateIAT) {

				route.requestIAT(nextStepCallback, departureTime, false, forceDynamicIAT);
			} else {
				// Without IAT the next step runs at once, skipping straight to collecting the
				// route.
				nextStepCallback.onComplete(route);
			}
		}

		@Override
		public void onError(CsEvent response, boolean notifyUserAboutFailure) {
			Log.e("test", "custom request failed");
			final IATCompleteListener nextStepCallback = new IATCompleteListener();
			// Routed through IATCompleteListener so the failure is reported via the handler like
			// an IAT error.
			nextStepCallback.onError(route, response);
		}
	}

	private class IATCompleteListener implements CustomRoute.IOnIATResultListener {
		@Override
		public void onComplete(final CustomRoute customRoute) {
			// Posted so the collection and callback are handled on the handler's thread.
			handler.post(new Runnable() {
				public void run() {
					routesCollection.add(customRoute);
					// we queue up the next, which is the dynamic route, in the
					// call back.
					if (includeDynamic && location != null) {
						// The dynamic route runs from the current device location to the given
						// location.
						GeoPoint geoPoint = Globals.getCurrentLocation();
						DynamicRouteManager.getInstance().requestRoutePoints(geoPoint, location, departureTime,
								new DynamicRouteResultListener(), false, geoTolerance, notifyUserAboutFailure);
					} else {
						callback.onComplete(routesCollection, notifyUserAboutFailure);
					}
				}
			});

		}

		@Override
		public void onError(CustomRoute customRoute, final CsEvent response) {
			Log.e("test", "iat request failed");
			handler.post(new Runnable() {
				public void run() {
					callback.onError(response, notifyUserAboutFailure);
				}
			});
		}
	}

	private class DynamicRouteResultListener implements IOnRoutesResultListener {
		@Override
		public void onComplete(RoutesCollection routes, boolean notifyUserAboutFailure) {
			Log.d("test", "dynamic sucess");
			// only add the dynamic route if it differs from the current one.
			if (!routes.isEmpty() && ((route.getDynamicRouteEntity() == null)
					|| (route.getDynamicRouteEntity().getRoutePoints().size() != routes.get(0).getRouteEntity()
							.getRoutePoints().size())
					|| (route.getDynamicRouteEntity().getTravelTimeMS() != routes.get(0).getRouteEntity()
							.getTravelTimeMS()))) {
				routesCollection.add(routes.get(0));
			}

			// Sorts by the elements' natural ordering before reporting.
			Collections.sort(routesCollection);
			callback.onComplete(routesCollection, notifyUserAboutFailure);
		}

		@Override
		public void onError(CsEvent response, boolean notifyUserAboutFailure) {
			Log.e("test", "dynamic request failed");
			// A dynamic failure is not an overall failure; the custom route already collected is
			// still delivered.
			callback.onComplete(routesCollection, notifyUserAboutFailure);
		}
	}
}
