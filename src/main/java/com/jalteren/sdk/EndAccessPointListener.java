/*
 * Receives the access-point lookup for a route's end point; when it yields a driving access point,
 * the first one replaces the end in the route options and the route request runs again without
 * fallback.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.model.AccessPoint;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.response.AccessPointResponse;

public class EndAccessPointListener implements com.android.volley.Response.Listener {
    public final RouteManager.RouteRequestTask requestState;

    public EndAccessPointListener(RouteManager.RouteRequestTask requestState) {
        this.requestState = requestState;
    }

    @Override
    public void onResponse(Object response) {
        AccessPointResponse apResponse = (AccessPointResponse) response;
        AccessPoint accessPoint = apResponse.getResult();
        // An empty list of driving access points ends the request with the task's stored
        // lastError.
        if (accessPoint.getDrivingAccessPoints().isEmpty()) {
            requestState.listener.onError(requestState.lastError);
        } else {
            requestState.options.setEnd(accessPoint.getDrivingAccessPoints().get(0));
            requestState.executeWithoutFallback();
        }
    }
}
