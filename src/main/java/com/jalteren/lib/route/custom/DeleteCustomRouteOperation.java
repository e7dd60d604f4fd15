/*
 * Sends a delete for one custom route to the service and hands back the empty delete response on
 * the event.
 */
package com.jalteren.lib.route.custom;

import android.net.Uri;

import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.ServerInfo;
import com.jalteren.lib.json.JSONMOSIOperation;

public class DeleteCustomRouteOperation extends JSONMOSIOperation<DeleteCustomRouteResponse> {

    /**
     * Creates an instance
     */
    public DeleteCustomRouteOperation() {
        super(new DeleteCustomRouteResponse(), new DeleteCustomRouteParser());
    }


    /**
     * The URL is the service's base path plus DeleteCustomRoutes, with the auth token and the
     * route's CRID as query parameters.
     */
    public static final Uri buildRequest(CustomRoute route) {

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.encodedPath(ServerInfo.getCurrentServerInfo().getAzureInfo().getAzureUrl());
        uriBuilder.appendPath("DeleteCustomRoutes");
        uriBuilder.appendQueryParameter("authtoken", CsDataStore.getInstance().getMOSIAuthToken());
        uriBuilder.appendQueryParameter("CustomRouteIds", route.getCRID());
        return uriBuilder.build();
    }


    @Override
    protected Object onComplete(DeleteCustomRouteResponse result, CsEvent csEvent) {
        // The parsed response rides on the event's obj, and the event itself is returned as the
        // operation's result.
        csEvent.obj = result;
        return (Object) csEvent;
    }
}
