/*
 * First step of resolving route endpoints to driving access points. When the start lookup has
 * results, the first driving access point becomes the route's start, and an end lookup begins
 * whose listeners carry on the chain. An empty result ends the task with its stored lastError.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.model.AccessPoint;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.response.AccessPointResponse;
import com.jalteren.sdk.transport.IJalterenRequest;

public class StartAccessPointListener implements com.android.volley.Response.Listener {
    public final RouteManager.RouteRequestTask requestState;

    public StartAccessPointListener(RouteManager.RouteRequestTask requestState) {
        this.requestState = requestState;
    }

    @Override
    public void onResponse(Object response) {
        AccessPointResponse apResponse = (AccessPointResponse) response;
        AccessPoint accessPoint = apResponse.getResult();
        if (accessPoint.getDrivingAccessPoints().isEmpty()) {
            requestState.listener.onError(requestState.lastError);
        } else {
            requestState.options.setStart(accessPoint.getDrivingAccessPoints().get(0));

            // Start resolved, now look up the end access points
            IJalterenRequest request;
            request = requestState.routeManager.requestFactory.getAccessPoint(
                    requestState.options.getEnd(),
                    new EndAccessPointListener(requestState),
                    new EndAccessPointErrorListener(requestState));
            request.execute();
            // Stored as the task's current request, so the end lookup is the request the task
            // tracks from here on.
            requestState.currentRequest = request;
        }
    }
}
