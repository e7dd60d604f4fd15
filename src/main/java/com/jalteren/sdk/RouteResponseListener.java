/*
 * Forwards route request results to the route alert; a result with no routes is turned into an
 * error and goes through the same handleRouteError path as real errors.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.model.RequestRouteResults;

public class RouteResponseListener implements RouteManager.IRouteResponseListener {
    public final RouteAlert alert;

    public RouteResponseListener(RouteAlert alert) {
        this.alert = alert;
    }

    @Override
    public void onResult(RequestRouteResults result) {
        if (result.getRoutes().isEmpty()) {
            this.onError(new Error("No routes returned."));
            return;
        }
        alert.handleRequestedRoute(result);
    }

    @Override
    public void onError(Error lastError) {
        alert.handleRouteError(lastError);
    }

}
