/*
 * Handles a failed Volley access-point lookup for the end point by reporting the route task's
 * stored lastError, not the Volley error, to its listener.
 */
package com.jalteren.sdk;

public class EndAccessPointErrorListener implements com.android.volley.Response.ErrorListener {
    public final RouteManager.RouteRequestTask requestState;

    public EndAccessPointErrorListener(RouteManager.RouteRequestTask requestState) {
        this.requestState = requestState;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        requestState.listener.onError(requestState.lastError);
    }
}
