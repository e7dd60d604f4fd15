/*
 * Deletes one custom route and reports the result to an IOnWorkerResult. A route stored remotely
 * is deleted on the server with DeleteCustomRouteOperation. A route that exists only locally
 * completes at once. The server result passes from CustomRoutesDeleteOperationHandler to
 * DeleteResultListener, and then to the caller's callback along with the worker's route.
 */
package com.jalteren.lib.route.custom;

import android.net.Uri;
import android.util.Log;

import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.debug.JalterenDebug;

class CustomRouteDeleteWorker extends CustomRouteWorker<CustomRouteWorker.IOnWorkerResult> {

	public CustomRouteDeleteWorker(CustomRouteManager manager, CustomRoute route, IOnWorkerResult callback) {
		super(manager, route, callback);

	}

	@Override
	public void run() {
		if (route == null || route.getEndPoint() == null) {
			JalterenDebug.LogE("Attempt to delete invalid route");
			if (callback != null) {
				callback.onError(new CsEvent(CsEvent.Status.NA));
			}
			return;
		}

		// A local-only route has no server copy, so completion is reported immediately. This still
		// lets the caller remove the route from its own collection.
		if (route.isSavedRemotely()) {
			deleteRoute(route, new DeleteResultListener(callback));
		} else {
			callback.onComplete(route);
		}
	}

	private void deleteRoute(CustomRoute route, CustomRouteManager.IOnResultListener callback) {
		DeleteCustomRouteOperation getOperation = new DeleteCustomRouteOperation();
		getOperation.setHandler(new CustomRoutesDeleteOperationHandler(this, callback));
		Uri request = DeleteCustomRouteOperation.buildRequest(route);
		getOperation.execute(request);
	}

	/**
	 * The handler reaches the worker only through the weak-reference base class. A Success status
	 * maps to onComplete, and any other status is passed to onError with the event.
	 */
	private static class CustomRoutesDeleteOperationHandler extends CsEvent.WeakReferenceEventHandler<CustomRouteDeleteWorker> {

		private CustomRouteManager.IOnResultListener callback = null;
		public CustomRoutesDeleteOperationHandler(CustomRouteDeleteWorker reference, CustomRouteManager.IOnResultListener callback) {
			super(reference);
			this.callback = callback;
		}

		@Override
		public void onCsEvent(CsEvent csEvent) {
			if (csEvent.EventStatus == CsEvent.Status.Success) {
				callback.onComplete();
			} else {
				callback.onError(csEvent);
			}
		}
	}

	class DeleteResultListener implements CustomRouteManager.IOnResultListener {
		private IOnWorkerResult originalCallback;
		
		public DeleteResultListener(IOnWorkerResult originalCallback) {
			this.originalCallback = originalCallback;
		}
		
		@Override
		public void onComplete() {
			Log.d("test", "delete success");
			// The worker's route is passed on so the caller knows which route to remove.
			originalCallback.onComplete(route);
		}

		@Override
		public void onError(CsEvent response) {
			Log.e("test", "delete failed");
			originalCallback.onError(response);
		}
	}
}
