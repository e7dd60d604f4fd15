/*
 * Builds one request that turns all of the user's alerts on or off with a single Enabled flag. The
 * reply is parsed by the collection parser into a Vector of alerts, which onComplete returns on
 * the event's obj field.
 */
package com.jalteren.lib.push.pretrip.notification;

import android.net.Uri;

import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.ServerInfo;
import com.jalteren.lib.json.JSONMOSIOperation;

import java.util.Vector;

public class EnablePreTripNotificationOperation extends JSONMOSIOperation<Vector<PreTripNotification>>
{
	public static Uri buildRequest(boolean enabled)
	{
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.encodedPath(ServerInfo.getCurrentServerInfo().getAzureInfo().getAzureUrl());
		uriBuilder.appendPath(Constants.ENABLE_API_NAME);
		uriBuilder.appendQueryParameter(Constants.PARAM_AUTH_TOKEN, CsDataStore.getInstance().getMOSIAuthToken());
		// String.valueOf of the boolean sends "true" or "false", the same form the create and
		// update request uses.
		uriBuilder.appendQueryParameter(Constants.PARAM_ENABLED, String.valueOf(enabled));

		return uriBuilder.build();
	}

	public EnablePreTripNotificationOperation()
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
