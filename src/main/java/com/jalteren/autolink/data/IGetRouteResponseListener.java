/*
 * Callback for a route lookup: receives either the route or an SDK error.
 */
package com.jalteren.autolink.data;

import com.jalteren.sdk.model.Route;

public interface IGetRouteResponseListener
{
    void onResult(Route data);
    void onError(com.jalteren.sdk.Error error);
}
