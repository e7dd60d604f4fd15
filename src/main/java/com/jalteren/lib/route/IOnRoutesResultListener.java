package com.jalteren.lib.route;

import com.jalteren.lib.connectedservices.CsEvent;

/**
 * Routing results or failures, each flagged as preliminary or not.
 */
public interface IOnRoutesResultListener {	
	/**
	 * The calls to Routing functions has been completed successfully.
	 */
	void onComplete(RoutesCollection routes, boolean arePreliminaryRoutes);
	/**
	 * An error has occurred during the calls to Routing functions.
	 */
	void onError(CsEvent event, boolean arePreliminaryRoutes);
}
