/*
 * Builds requests that list the user's custom routes and delivers the parsed list on the
 * completion event. Two request forms exist, one plain and one that also asks for alerts.
 */
package com.jalteren.lib.route.custom;

import android.net.Uri;

import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.ServerInfo;
import com.jalteren.lib.json.JSONMOSIOperation;

import java.util.ArrayList;

public class GetCustomRoutesOperation extends JSONMOSIOperation<ArrayList<CustomRoute>> {

    /**
     * Creates an instance
     */
    public GetCustomRoutesOperation() {
        // Replies are parsed into CustomRoute objects by CustomRouteCollectionParser, starting
        // from an empty list.
        super(new ArrayList<CustomRoute>(), new CustomRouteCollectionParser());
    }


    public static final Uri buildRequest() {

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.encodedPath(ServerInfo.getCurrentServerInfo().getAzureInfo().getAzureUrl());
        uriBuilder.appendPath("GetCustomRoutes");
        uriBuilder.appendQueryParameter("authtoken", CsDataStore.getInstance().getMOSIAuthToken());
        return uriBuilder.build();
    }

    /**
     * Builds the same request as buildRequest, with outputfields=alerts added to ask for alert
     * data alongside the routes.
     */
    public static final Uri getNotificationWithCustomRoutesRequest() {

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.encodedPath(ServerInfo.getCurrentServerInfo().getAzureInfo().getAzureUrl());
        uriBuilder.appendPath("GetCustomRoutes");
        uriBuilder.appendQueryParameter("authtoken", CsDataStore.getInstance().getMOSIAuthToken());
        uriBuilder.appendQueryParameter("outputfields", "alerts");
        return uriBuilder.build();
    }


    @Override
    protected Object onComplete(ArrayList<CustomRoute> result, CsEvent csEvent) {
        // The parsed route list is stored on the event's obj, and the event is returned as the
        // operation's result.
        csEvent.obj = result;
        return (Object) csEvent;
    }
}
