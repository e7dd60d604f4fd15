/*
 * Single-method callback signalling that a route is ready.
 */
package com.jalteren.lib.route;

public interface IRouteReadyListener {
	void onRouteReady();
}
