/*
 * Loads dangerous slowdowns inside the current map bounds through the manager, and also acts as
 * the manager's response listener. A forced load builds a box request with the severity filter and
 * runs it as a network task. On success the list is delivered; on error null is delivered. Either
 * way the pending request is cleared first.
 */
package com.jalteren.sdk.ui.map.slowdowns;

import android.content.Context;

import com.jalteren.sdk.DangerousSlowdownsManager;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.ui.map.AbstractLoader;
import com.jalteren.sdk.ui.util.NetworkTask;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class DangerousSlowdownsLoader extends AbstractLoader<DangerousSlowdown, DangerousSlowdownsManager> implements
        DangerousSlowdownsManager.IDangerousSlowdownsResponseListener {
	public int severity;

	/**
	 * Taken from the class object's hash, so it stays the same within one process run but can
	 * differ across runs.
	 */
	public static final int loaderId = DangerousSlowdownsLoader.class.hashCode();

	public DangerousSlowdownsLoader(Context context, DangerousSlowdownsManager manager, ExecutorService executor, int severity) {
		super(context, manager, executor);
		this.severity = severity;
	}

	@Override
	public void onForceLoad() {
		super.onForceLoad();
		if (canLoad()) {
			// A severity of zero or less makes no request at all, so nothing is delivered for that
			// load.
			if (severity > 0) {
				// The box is given by two opposite corners of bounds: maxY with minX, and minY
				// with maxX.
				DangerousSlowdownsManager.DangerousSlowdownsBoxOptions extremes = new DangerousSlowdownsManager.DangerousSlowdownsBoxOptions(
						new GeoPoint(bounds.maxY, bounds.minX), new GeoPoint(bounds.minY, bounds.maxX));
				extremes.setSeverity(severity);
				executeTask(new NetworkTask() {
					@Override
					public ICancellable runTask() {
						// The returned ICancellable is handed to executeTask, and this loader
						// itself receives the callback.
						return manager.getDangerousSlowdownsInBox(extremes, DangerousSlowdownsLoader.this);
					}
				});
			}
		}
	}

	@Override
	public void cancelRequest() {
		super.cancelRequest();
	}

	@Override
	public void onError(com.jalteren.sdk.Error error) {
		logger.error("Unable to load dangerous slowdowns: " + error.getErrorMessage());
		pendingRequest = null;
		// null is delivered on error, so consumers can tell a failed load apart from an empty
		// list.
		deliverResult(null);
	}

	@Override
	public void onResult(List<DangerousSlowdown> result) {
		pendingRequest = null;
		deliverResult(result);
	}
}
