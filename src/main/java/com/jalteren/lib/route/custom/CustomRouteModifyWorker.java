/*
 * Brings an edited custom route up to date by recalculating its route points when needed, saving
 * it to the server, and reporting the result to the worker callback. run takes one of three paths:
 * an error for a missing route or end point, a route request when the route has no valid ID or
 * needs recalculation, or a save or immediate completion otherwise. On the recalculation path
 * CustomRouteResultListener swaps the worker's route field for the first returned route and passes
 * it to saveToServer. SaveToServerResultListener then forwards success, with that field, or
 * failure to the original callback.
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

class CustomRouteModifyWorker extends CustomRouteWorker<CustomRouteWorker.IOnWorkerResult> {
	private CustomRoute oldRoute;

	public CustomRouteModifyWorker(CustomRouteManager manager, CustomRoute newRoute, IOnWorkerResult callback) {
		super(manager, newRoute, callback);
		// The clone is taken at construction; run checks it only for null.
		this.oldRoute = newRoute.clone();
	}

	@Override
	public void run() {
		if (this.route == null || this.route.getEndPoint() == null || this.oldRoute == null) {
			// invalid arguments...
			JalterenDebug.LogE("Invalid arguments for modify route");
			if (this.callback != null) {
				// The callback is optional on this path and is skipped when null.
				this.callback.onError(new CsEvent(CsEvent.Status.NA));
			}
		}		
		else if (!route.hasValidRouteID() || route.isRouteRecalculationNeeded()) {
			// ok we are adding a new custom route or the waypoints or departure time has been changed, so we need to recalculate the route points
			requestRoute(this.route, 0, ZoomLevelManager.getTolerance(15), false, new CustomRouteResultListener(this.callback));	
		} else {
			if (!this.route.isSavedRemotely()) {
				saveToServer(this.route, new SaveToServerResultListener(this.callback));
			} else {
				this.callback.onComplete(this.route);	
			}
		}
	}
	
	class CustomRouteResultListener implements IOnRoutesResultListener {
		
		private IOnWorkerResult originalCallback = null;
		
		public CustomRouteResultListener(IOnWorkerResult original) {
			this.originalCallback = original;
		}		
		
		@Override
		public void onComplete(RoutesCollection routes, boolean notifyUserAboutFailure) {
			// Overwrites the worker's route field, so the later success report hands back the
			// recalculated route rather than the one passed in.
			route = (CustomRoute)routes.get(0);	
			saveToServer(route, new SaveToServerResultListener(originalCallback));	
		}

		@Override
		public void onError(CsEvent event, boolean notifyUserAboutFailure) {
			Log.e("test", "request failed: " + event.csStatus.csReason.toString());
			if (originalCallback != null) {
				originalCallback.onError(event);
			}
		}
		
	}
	
	class SaveToServerResultListener implements CustomRouteManager.IOnResultListener {
		
		private IOnWorkerResult originalCallback = null;
		
		public SaveToServerResultListener(IOnWorkerResult originalCallback) {
			this.originalCallback = originalCallback;
		}
		
		@Override
		public void onComplete() {
			Log.d("test", "save success");
			this.originalCallback.onComplete(route);		
		}

		
		@Override
		public void onError(CsEvent response) {
			Log.e("test", "save failed");
			this.originalCallback.onError(response);
		}	
		
	}
	
	/**
	 * The response goes to a CustomRouteResponseHandler built with the manager and the same route,
	 * departure time, tolerance and save flag.
	 */
	private void requestRoute(CustomRoute route, long departureTime, int tolerance, boolean saveResult, IOnRoutesResultListener callback) {
		Log.d("test", "requestRoute");
        CsRequest request = CustomRouteUtils.getRouteRequest(route, departureTime, tolerance);
        CsEntityOperation csOp = new CsEntityOperation(
                RouteEntity.RouteXmlParser.class, new CustomRouteResponseHandler(manager, route, departureTime, tolerance, saveResult, false, callback));
        csOp.submit(request);
 	}
	
	private void saveToServer(CustomRoute routeToSave, CustomRouteManager.IOnResultListener callback) {
		// A route already saved remotely skips the network and completes at once.
		if (!routeToSave.isSavedRemotely()) {
			CreateUpdateCustomRouteOperation getOperation = new CreateUpdateCustomRouteOperation();
			// Both the handler and the request use the route field; in this worker's own calls
			// routeToSave is that same object.
			getOperation.setHandler(new CreateUpdateCustomRouteOperationHandler(route, callback));		
			getOperation.setRequestType(JSONAbstractBaseOperation.RequestType.Post);

			Uri request = getOperation.buildRequest(this.route, false);
			getOperation.execute(request);		
		} else {
			if (callback != null) {
				Log.d("test", "already saved");
				callback.onComplete();
			}
		}		
    }	
			

    /**
     * On success it marks the route as saved remotely, so later runs and saves skip the upload.
     */
    private static class CreateUpdateCustomRouteOperationHandler extends CsEvent.WeakReferenceEventHandler<CustomRoute>
    {
    	private CustomRoute customRoute = null;
    	
    	private CustomRouteManager.IOnResultListener callback = null;

    	public CreateUpdateCustomRouteOperationHandler(CustomRoute customRoute, CustomRouteManager.IOnResultListener callback) {
    		super(customRoute);
    		this.callback = callback;
    		this.customRoute = customRoute;
        }
       
        @Override
        public void onCsEvent(CsEvent csEvent) {
        	if (csEvent.EventStatus == CsEvent.Status.Success)
        	{
    			CustomRoute route = (CustomRoute)csEvent.obj;
    			// This check runs only when Java assertions are enabled; it compares the route IDs
    			// of the sent and returned routes.
    			assert(this.customRoute.getCRID().equals(route.getCRID()));
    			this.customRoute.setSavedRemotely(true);
    			callback.onComplete();
        	}
        	else
        	{
        		JalterenDebug.LogE("Fail to get custom routes");
        		callback.onError(csEvent);
        	}
        }
    }
}
