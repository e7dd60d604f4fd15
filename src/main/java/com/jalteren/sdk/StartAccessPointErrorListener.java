/*
 * Handles a failed Volley access-point lookup for the start point by reporting the route task's
 * stored lastError to its listener instead of the Volley error.
 */
package com.jalteren.sdk;

public class StartAccessPointErrorListener implements com.android.volley.Response.ErrorListener {
    public final RouteManager.RouteRequestTask requestState;

    public StartAccessPointErrorListener(RouteManager.RouteRequestTask requestState) {
        this.requestState = requestState;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        requestState.listener.onError(requestState.lastError);
    }
}
