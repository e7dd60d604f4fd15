/*
 * Saves one custom route through a chain of asynchronous steps and reports the outcome to an
 * IOnWorkerResult. A route is validated first. If it has no valid route ID or is flagged for
 * recalculation, it is calculated on the server. Otherwise, or once calculated, it is posted to
 * the server unless it is already stored there. CustomRouteResultListener links the calculation
 * step to the save step, and SaveToServerResultListener links the save to the final callback. Both
 * inner listeners read and write the worker's shared route field, so the route the caller finally
 * receives is whatever that field holds when the save ends.
 */
package com.jalteren.lib.route.custom;

import android.net.Uri;
import android.util.Log;

import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.connectedservices.entities.CsEntityOperation;
import com.jalteren.lib.connectedservices.entities.RouteEntity;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.json.JSONAbstractBaseOperation;
import com.jalteren.lib.route.IOnRoutesResultListener;
import com.jalteren.lib.route.RoutesCollection;
import com.jalteren.lib.util.ZoomLevelManager;

class CustomRouteCreateWorker extends CustomRouteWorker<CustomRouteWorker.IOnWorkerResult> {

	public CustomRouteCreateWorker(CustomRouteManager manager, CustomRoute route, IOnWorkerResult callback) {
		super(manager, route, callback);

	}

	@Override
	public void run() {
		// A route without an end point is rejected before any network call, and the caller gets an
		// error event with status NA.
		if (route == null || route.getEndPoint() == null) {
			JalterenDebug.LogE("Attempt to save invalid route");
			if (callback != null) {
				callback.onError(new CsEvent(CsEvent.Status.NA));
			}
			return;
		}

		// A route must have a usable route ID before it can be saved. For example, a route with a
		// valid ID but the recalculation flag set still goes through requestRoute, then the save.
		if (!route.hasValidRouteID() || route.isRouteRecalculationNeeded()) {
			// Departure time is 0 and the tolerance comes from zoom level 15. saveResult is false
			// because this worker runs its own save from CustomRouteResultListener.
			requestRoute(route, 0, ZoomLevelManager.getTolerance(15), false, new CustomRouteResultListener(callback));
		} else {
			if (!route.isSavedRemotely()) {
				saveToServer(route, new SaveToServerResultListener(callback));
			} else {
				// A route that is valid, up to date and already stored remotely needs no work, so
				// it is handed back unchanged.
				callback.onComplete(route);
			}
		}
	}
	
	private void requestRoute(CustomRoute route, long departureTime, int tolerance, boolean saveResult, IOnRoutesResultListener callback) {
		Log.d("test", "requestRoute");
		// The response is parsed by RouteXmlParser, and CustomRouteResponseHandler then calls the
		// given listener with the resulting routes.
		CsRequest request = CustomRouteUtils.getRouteRequest(route, departureTime, tolerance);
		CsEntityOperation csOp = new CsEntityOperation(RouteEntity.RouteXmlParser.class, new CustomRouteResponseHandler(manager, route,
				departureTime, tolerance, saveResult, false, callback));

		csOp.submit(request);
	}
	
	private void saveToServer(CustomRoute route, CustomRouteManager.IOnResultListener callback) {
		// This check repeats the one in run because CustomRouteResultListener calls saveToServer
		// directly on a freshly calculated route.
		if (!route.isSavedRemotely()) {
			CreateUpdateCustomRouteOperation getOperation = new CreateUpdateCustomRouteOperation();
			getOperation.setHandler(new CreateUpdateCustomRouteOperationHandler(route, callback));
			getOperation.setRequestType(JSONAbstractBaseOperation.RequestType.Post);
			Uri request = getOperation.buildRequest(route, true);
			getOperation.execute(request);
		} else {
			if (callback != null) {
				callback.onComplete();
			}
		}
	}
	
	/**
	 * Being a static class, it holds no implicit reference to the worker; it keeps its own
	 * reference to the route it must update.
	 */
	private static class CreateUpdateCustomRouteOperationHandler extends CsEvent.WeakReferenceEventHandler<CustomRoute> {

		private CustomRouteManager.IOnResultListener callback;
		private CustomRoute customRoute;
		
		public CreateUpdateCustomRouteOperationHandler(CustomRoute customRoute, CustomRouteManager.IOnResultListener callback) {
			super(customRoute);
			this.callback = callback;
			this.customRoute = customRoute;
		}

		@Override
		public void onCsEvent(CsEvent csEvent) {
			
			// On success, the CRID the server assigned is copied onto the local route, and the
			// route is marked saved so later saves skip the POST.
			if (csEvent.EventStatus == CsEvent.Status.Success) {
				CustomRoute route = (CustomRoute) csEvent.obj;
				customRoute.setCRID(route.getCRID());
				customRoute.setSavedRemotely(true);
				callback.onComplete();
			} else {
				JalterenDebug.LogE("Failed to create/update custom route");
				callback.onError(csEvent);
			}
		}
	}
	
	class CustomRouteResultListener implements IOnRoutesResultListener {
		private IOnWorkerResult originalCallback;
		
		public CustomRouteResultListener(IOnWorkerResult originalCallback) {
			this.originalCallback = originalCallback;
		}
		
		@Override
		public void onComplete(RoutesCollection routes, boolean notifyUserAboutFailure) {
			// This replaces the worker's route field, so the route that is saved and reported is
			// the calculated one rather than the one passed to the constructor.
			route = (CustomRoute) routes.get(0);
			saveToServer(route, new SaveToServerResultListener(originalCallback));
		}

		@Override
		public void onError(CsEvent event, boolean notifyUserAboutFailure) {
			if (originalCallback != null) {
				originalCallback.onError(event);
			}
		}
	}
	
	class SaveToServerResultListener implements CustomRouteManager.IOnResultListener {
		private IOnWorkerResult originalCallback;
		
		public SaveToServerResultListener(IOnWorkerResult originalCallback) {
			this.originalCallback = originalCallback;
		}
		
		@Override
		public void onComplete() {
			Log.d("test", "save success");
			// This reports the worker's route field, which after a recalculation is the first
			// route from the calculation result.
			originalCallback.onComplete(route);
		}

		@Override
		public void onError(CsEvent response) {
			Log.e("test", "save failed");
			originalCallback.onError(response);
		}
	}
}
