/*
 * Builds the request URI that saves a pre-trip alert, and handles the reply. The public
 * buildRequest picks the create endpoint when the alert has no id and the update endpoint
 * otherwise. The private overload then appends the auth token, the alert fields, one parameter per
 * weekday and the device's current UTC offset. The reply is parsed into one PreTripNotification,
 * which onComplete puts on the event's obj field.
 */
package com.jalteren.lib.push.pretrip.notification;

import android.net.Uri;
import android.text.TextUtils;

import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.ServerInfo;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.json.JSONMOSIOperation;
import com.jalteren.lib.util.DateUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class CreateUpdatePretripAlertOperation extends JSONMOSIOperation<PreTripNotification>
{
	public static Uri buildRequest(PreTripNotification notificationInfoItem)
	{
		// TextUtils.isEmpty treats null and "" alike, so either one counts as a new alert.
		String requestType = TextUtils.isEmpty(notificationInfoItem.getAlertId()) ? Constants.CREATE_API_NAME
				: Constants.UPDATE_API_NAME;
		return buildRequest(requestType, notificationInfoItem);
	}

	private static final Uri buildRequest(String requestType, PreTripNotification notificationInfoItem)
	{
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.encodedPath(ServerInfo.getCurrentServerInfo().getAzureInfo().getAzureUrl());
		uriBuilder.appendPath(requestType);
		uriBuilder.appendQueryParameter(Constants.PARAM_AUTH_TOKEN, CsDataStore.getInstance().getMOSIAuthToken());
		uriBuilder.appendQueryParameter(Constants.PARAM_ALERT_NAME, notificationInfoItem.getAlertName());
		uriBuilder.appendQueryParameter(Constants.PARAM_ENABLED, String.valueOf(notificationInfoItem.isEnabled()));
		uriBuilder.appendQueryParameter(Constants.PARAM_CUSTOM_ROUTE_ID, String.valueOf(notificationInfoItem.getRouteId()));
		uriBuilder.appendQueryParameter(Constants.PARAM_TIME_ZONE, notificationInfoItem.getTimezoneId());
		uriBuilder.appendQueryParameter(Constants.PARAM_INTERVAL, String.valueOf(notificationInfoItem.getAlertInterval()));
		uriBuilder.appendQueryParameter(Constants.PARAM_TRAVEL_TIME, String.valueOf(notificationInfoItem.getTravelTime()));

		// Only an update carries AlertId, and it uses the same rule as the endpoint choice above.
		if (!TextUtils.isEmpty(notificationInfoItem.getAlertId()))
		{
			uriBuilder.appendQueryParameter(Constants.PARAM_ALERT_ID, notificationInfoItem.getAlertId());
		}

		// Days are appended Monday through Sunday. Each adds one parameter, or none when its
		// Calendar is null.
		addCalendarInfo(notificationInfoItem.getMondaySchedule(), uriBuilder, Constants.KEY_MONDAY);
		addCalendarInfo(notificationInfoItem.getTuesdaySchedule(), uriBuilder, Constants.KEY_TUESDAY);
		addCalendarInfo(notificationInfoItem.getWednesdaySchedule(), uriBuilder, Constants.KEY_WEDNESDAY);
		addCalendarInfo(notificationInfoItem.getThursdaySchedule(), uriBuilder, Constants.KEY_THURSDAY);
		addCalendarInfo(notificationInfoItem.getFridaySchedule(), uriBuilder, Constants.KEY_FRIDAY);
		addCalendarInfo(notificationInfoItem.getSaturdaySchedule(), uriBuilder, Constants.KEY_SATURDAY);
		addCalendarInfo(notificationInfoItem.getSundaySchedule(), uriBuilder, Constants.KEY_SUNDAY);

		addUtcOffset(uriBuilder);

		return uriBuilder.build();
	}

	private static final void addCalendarInfo(Calendar calendarInfo, Uri.Builder builder, String dayOfWeek)
	{
		// There are three cases. A null Calendar is logged and adds nothing. A Calendar with no
		// hour set sends an empty value. A Calendar with an hour set sends it unpadded with spaces
		// around the colon, so 7:05 becomes "7 : 5".
		if (calendarInfo == null)
		{
			JalterenDebug.LogD("Calendar parameter is null");
		}
		else if (calendarInfo.isSet(Calendar.HOUR_OF_DAY))
		{
			int hour = calendarInfo.get(Calendar.HOUR_OF_DAY);
			int minute = calendarInfo.get(Calendar.MINUTE);
			builder.appendQueryParameter(dayOfWeek, String.format("%1$d : %2$d", hour, minute));
		}
		else
		{
			builder.appendQueryParameter(dayOfWeek, "");
		}
	}

	private static final void addUtcOffset(Uri.Builder builder)
	{
		// Uses the device's default zone at the moment of the call, so a daylight-saving shift in
		// effect then is included. The TimeZoneId parameter, by contrast, comes from the
		// notification itself.
		TimeZone tz = TimeZone.getDefault();
		Long currentTimeInUniversal = System.currentTimeMillis();
		// Need to be in MINUTES.
		builder.appendQueryParameter(Constants.PARAM_TIME_ZONE_UTC_OFFSET,
				String.valueOf(tz.getOffset(currentTimeInUniversal) / DateUtils.MINUTE));
	}

	public CreateUpdatePretripAlertOperation()
	{
		// Starts from an empty PreTripNotification, which the single-item parser fills from the
		// reply.
		super(new PreTripNotification(), new PreTripNotificationParser());
	}

	@Override
	protected Object onComplete(PreTripNotification data, CsEvent event)
	{
		// Hands the parsed alert back to the caller on event.obj.
		event.obj = data;

		return event;
	}
}
