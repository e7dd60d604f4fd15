/*
 * Forwards updated-route results to the route alert; a result without an updated route becomes an
 * error for handleRouteError, so the alert only receives results that carry a route.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.model.UpdatedRouteResults;

public class UpdatedRouteListener implements RouteManager.IUpdatedRouteListener {
    public final RouteAlert alert;

    public UpdatedRouteListener(RouteAlert alert) {
        this.alert = alert;
    }

    @Override
    public void onResult(UpdatedRouteResults result) {
        if (result.getUpdatedRoute() == null) {
            this.onError(new Error("No updated route returned."));
            return;
        }
        alert.handleUpdatedRoute(result);
    }

    @Override
    public void onError(Error lastError) {
        alert.handleRouteError(lastError);
    }
}
