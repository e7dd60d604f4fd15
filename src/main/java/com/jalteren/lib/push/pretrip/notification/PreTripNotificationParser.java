package com.jalteren.lib.push.pretrip.notification;

import android.text.TextUtils;
import android.util.Pair;

import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.json.GeneralResponseParser;
import com.jalteren.lib.util.JSONUtils;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Parses one alert. The response carries it under "result"; its keys are the ones the requests
 * send (AlertId, AlertName, Enabled, CustomRouteId, TimeZoneId, NotificationInterval, TravelTime
 * and one "hour : minute" value a day, empty for a day without an alarm).
 */
public class PreTripNotificationParser extends GeneralResponseParser<PreTripNotification> {

    @Override
    public PreTripNotification createInstance() {
        return new PreTripNotification();
    }

    @Override
    public Pair<PreTripNotification, CsStatus> parse(JSONObject root, PreTripNotification unused) {
        PreTripNotification notification = null;
        JSONObject result = JSONUtils.getObject(root, KEY_RESULT);
        if (result != null) {
            notification = parseResultObject(result);
        }
        return new Pair<PreTripNotification, CsStatus>(notification, parseStatus(root));
    }

    public static PreTripNotification parseResultObject(JSONObject json) {
        PreTripNotification notification = new PreTripNotification();
        notification.setAlertId(JSONUtils.getStringValue(json, Constants.PARAM_ALERT_ID));
        notification.setAlertName(JSONUtils.getStringValue(json, Constants.PARAM_ALERT_NAME));
        notification.setEnabled(JSONUtils.getBooleanValue(json, Constants.PARAM_ENABLED, true));
        notification.setRouteId(JSONUtils.getStringValue(json, Constants.PARAM_CUSTOM_ROUTE_ID));

        int timezoneId = JSONUtils.getIntValue(json, Constants.PARAM_TIME_ZONE);
        if (timezoneId != Integer.MIN_VALUE) {
            notification.setTimezoneId(timezoneId);
        }
        int interval = JSONUtils.getIntValue(json, Constants.PARAM_INTERVAL);
        if (interval != Integer.MIN_VALUE) {
            notification.setAlertInterval(interval);
        }
        int travelTime = JSONUtils.getIntValue(json, Constants.PARAM_TRAVEL_TIME);
        if (travelTime != Integer.MIN_VALUE) {
            notification.setTravelTime(travelTime);
        }

        readDay(json, Constants.KEY_MONDAY, notification, notification.getMondaySchedule());
        readDay(json, Constants.KEY_TUESDAY, notification, notification.getTuesdaySchedule());
        readDay(json, Constants.KEY_WEDNESDAY, notification, notification.getWednesdaySchedule());
        readDay(json, Constants.KEY_THURSDAY, notification, notification.getThursdaySchedule());
        readDay(json, Constants.KEY_FRIDAY, notification, notification.getFridaySchedule());
        readDay(json, Constants.KEY_SATURDAY, notification, notification.getSaturdaySchedule());
        readDay(json, Constants.KEY_SUNDAY, notification, notification.getSundaySchedule());
        return notification;
    }

    /** "7 : 5" sets the day's alarm to 7:05; an empty or unreadable value leaves the day off. */
    private static void readDay(JSONObject json, String key, PreTripNotification notification, Calendar day) {
        String value = JSONUtils.getStringValue(json, key);
        if (TextUtils.isEmpty(value)) {
            return;
        }
        String[] parts = value.split(":");
        try {
            int hour = Integer.parseInt(parts[0].trim());
            int minutes = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
            notification.setAlarmTime(day, hour, minutes);
        } catch (NumberFormatException e) {
            JalterenDebug.LogE("Bad alarm time for " + key + ": " + value);
        }
    }
}
