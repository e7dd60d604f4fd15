/*
 * Fetches the IVR phone settings for a location and stores the outcome in the shared
 * Globals.IVR_PHONE, optionally notifying a listener. requestIVRConfig builds the request URI,
 * attaches an IVROperationHandler to a new IVRConfigRequesOperation and starts it. The handler's
 * onCsEvent later clears the in-progress flag and either stores the parsed IvrPhone or resets the
 * global to null.
 */
package com.jalteren.lib.ivr;

import android.net.Uri;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.core.Globals;

public class IVRConfigManager {
	/**
	 * Set when a request starts and cleared only in onCsEvent; until then, unforced calls do
	 * nothing.
	 */
	private static boolean isInProgress = false;

	public static void requestIVRConfig(GeoPoint currentLocation) {
		requestIVRConfig(currentLocation, null, false);
	}

	public static void requestIVRConfig(GeoPoint currentLocation, IOnResulListener callback, boolean forced) {
		// With forced set, a second operation starts even while one is running, and each handler
		// writes the global when it finishes.
		if (!isInProgress || forced == true) {
			IVRConfigRequesOperation ivrRequester = new IVRConfigRequesOperation();
			ivrRequester.setHandler(new IVROperationHandler(ivrRequester, callback));
			ivrRequester.execute(IVRConfigRequesOperation.buildRequest(currentLocation));
			isInProgress = true;
		}
	}

	private static class IVROperationHandler extends CsEvent.WeakReferenceEventHandler<IVRConfigRequesOperation> {
		private IOnResulListener callback = null;

		public IVROperationHandler(IVRConfigRequesOperation reference, IOnResulListener callback) {
			super(reference);
			this.callback = callback;
		}

		@Override
		public void onCsEvent(CsEvent csEvent) {
			isInProgress = false;
			if (csEvent != null && csEvent.EventStatus == CsEvent.Status.Success && csEvent.obj != null) {
				Globals.IVR_PHONE = (IvrPhone) csEvent.obj;
				if (callback != null) {
					callback.onComplete(Globals.IVR_PHONE);
				}
			} else {
				Globals.IVR_PHONE = null;
				if (callback != null) {
					callback.onError(csEvent);
				}
			}
		}
	}

	public static interface IOnResulListener {
		public void onError(CsEvent csEvent);

		public void onComplete(IvrPhone ivrPhone);

	}
}
