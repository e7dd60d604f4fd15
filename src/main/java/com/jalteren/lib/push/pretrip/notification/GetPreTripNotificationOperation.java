/*
 * Builds the request that fetches every alert for the signed-in user; it carries only the auth
 * token. The reply is parsed into a Vector of PreTripNotification and returned on the event's obj
 * field.
 */
package com.jalteren.lib.push.pretrip.notification;

import android.net.Uri;

import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.ServerInfo;
import com.jalteren.lib.json.JSONMOSIOperation;

import java.util.Vector;

public class GetPreTripNotificationOperation extends JSONMOSIOperation<Vector<PreTripNotification>>
{
	/**
	 * Adds no filter, so what comes back depends only on the token.
	 */
	public static Uri buildequest()
	{
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.encodedPath(ServerInfo.getCurrentServerInfo().getAzureInfo().getAzureUrl());
		uriBuilder.appendPath(Constants.GET_API_NAME);
		uriBuilder.appendQueryParameter(Constants.PARAM_AUTH_TOKEN, CsDataStore.getInstance().getMOSIAuthToken());

		return uriBuilder.build();
	}

	public GetPreTripNotificationOperation()
	{
		super(new Vector<PreTripNotification>(), new PreTripNotificationCollectionParser());
	}

	@Override
	protected Object onComplete(Vector<PreTripNotification> data, CsEvent event)
	{
		event.obj = data;

		return event;
	}
}
