/*
 * Passes slowdown responses on to a delegate listener. Results are copied into a new ArrayList
 * first, and errors are forwarded unchanged.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.model.DangerousSlowdown;

import java.util.ArrayList;
import java.util.List;

public class DangerousSlowdownsCopyListener implements  DangerousSlowdownsManager.IDangerousSlowdownsResponseListener {
	
	public final DangerousSlowdownsManager.IDangerousSlowdownsResponseListener delegate;

	public DangerousSlowdownsCopyListener(DangerousSlowdownsHolder  dangerousSlowdownsProvider
			, DangerousSlowdownsManager.IDangerousSlowdownsResponseListener delegate) {
		this.delegate = delegate;
	}

	/**
	 * The delegate gets its own list, so changes it makes do not reach the caller's list. A null
	 * list throws NullPointerException from the ArrayList constructor.
	 */
	@Override
	public void onResult(final List<DangerousSlowdown> list) {
		// Hand a copy of the list to the delegate
		delegate.onResult(new ArrayList<DangerousSlowdown>(
				list));
	}

	@Override
	public void onError(Error error) {
		delegate.onError(error);
	}

}
