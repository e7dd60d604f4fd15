/*
 * Builds the delete request URI, which holds only the auth token and the id of the alert to
 * remove. The reply is parsed into one PreTripNotification and returned on the event's obj field.
 */
package com.jalteren.lib.push.pretrip.notification;

import android.net.Uri;

import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.ServerInfo;
import com.jalteren.lib.json.JSONMOSIOperation;

public class DeletePreTripNotificationOperation extends JSONMOSIOperation<PreTripNotification>
{
	public static Uri buildRequest(PreTripNotification notificationInfoItem)
	{
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.encodedPath(ServerInfo.getCurrentServerInfo().getAzureInfo().getAzureUrl());
		uriBuilder.appendPath(Constants.DELETE_API_NAME);
		uriBuilder.appendQueryParameter(Constants.PARAM_AUTH_TOKEN, CsDataStore.getInstance().getMOSIAuthToken());
		// The alert id is sent exactly as stored and is the only thing that picks which alert to
		// delete.
		uriBuilder.appendQueryParameter(Constants.PARAM_ALERT_ID, notificationInfoItem.getAlertId());

		return uriBuilder.build();
	}

	public DeletePreTripNotificationOperation()
	{
		super(new PreTripNotification(), new PreTripNotificationParser());
	}

	@Override
	protected Object onComplete(PreTripNotification data, CsEvent event)
	{
		event.obj = data;

		return event;
	}
}
