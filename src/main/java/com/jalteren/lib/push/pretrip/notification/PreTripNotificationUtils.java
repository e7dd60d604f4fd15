/*
 * Static helpers that format today's scheduled times of a PreTripNotification for display. Both
 * look up the schedule for the current day of the week in the default time zone. getArrivalTime
 * formats that time as it is, and getDepartureTime subtracts the route's travel time first. Both
 * return null when an argument is null.
 */
package com.jalteren.lib.push.pretrip.notification;

import android.content.Context;

import com.jalteren.lib.connectedservices.entities.RouteEntity;
import com.jalteren.lib.route.RouteTracker;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.util.Utility;

import java.util.Calendar;
import java.util.TimeZone;

public class PreTripNotificationUtils {
	
	public static String getArrivalTime(Context context, PreTripNotification notitification) {
		String timeFormatted = null;
		
		if(null != notitification && null != context) {
			int today = Calendar.getInstance(TimeZone.getDefault()).get(Calendar.DAY_OF_WEEK);
			Calendar scheduleCalendar = notitification.getSchedule(today);
			long startTimeMS = scheduleCalendar.getTimeInMillis();
			timeFormatted = Utility.getFormattedTimeForDisplay(startTimeMS, context);
		}
		
		return timeFormatted;
	}
	
	public static String getDepartureTime(Context context, PreTripNotification notitification, CustomRoute route) {
		String timeFormatted = null;
		
		if(null != notitification && null != context && null != route) {
			int today = Calendar.getInstance(TimeZone.getDefault()).get(Calendar.DAY_OF_WEEK);
			Calendar scheduleCalendar = notitification.getSchedule(today);
			// Working on the clone leaves the calendar returned by getSchedule unchanged.
			Calendar departureCalendar = (Calendar)scheduleCalendar.clone();
			
			RouteEntity routeEntity = null;
			// An off-route status uses the stored route entity, and any other status uses the
			// dynamic one. If the chosen entity is null, the method returns null.
			if(route.getOnRouteStatus() == RouteTracker.OnRouteStatus.OffRoute) {
				routeEntity = route.getRouteEntity();
			} else {
				routeEntity = route.getDynamicRouteEntity();
			}
			
			if(null != routeEntity) {
				// For example, a 08:30 schedule with a travel time of 1,800,000 ms moves back 30
				// minutes and is formatted as 08:00.
				departureCalendar.add(Calendar.MILLISECOND, (int) -routeEntity.getTravelTimeMS());
				long startTimeMS = departureCalendar.getTimeInMillis();
				timeFormatted = Utility.getFormattedTimeForDisplay(startTimeMS, context);
			}
		}
		
		return timeFormatted;
	}
	
}
