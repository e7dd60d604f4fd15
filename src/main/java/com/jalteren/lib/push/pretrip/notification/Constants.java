/*
 * String keys shared by the pre-trip alert request builders: the endpoint names appended as path
 * segments to the service URL, the query parameter names, and one parameter name per weekday that
 * carries that day's time.
 */
package com.jalteren.lib.push.pretrip.notification;

public class Constants
{
	final static public String WIZARD_REQUEST_CODE = "wizard_step_request_code";
	// CreateAlert
	// UpdateAlert
	// DeleteAlert
	// GetAlerts
	// EnableAlerts

	public static final String CREATE_API_NAME = "CreateAlert";
	public static final String UPDATE_API_NAME = "UpdateAlert";
	public static final String DELETE_API_NAME = "DeleteAlert";
	public static final String GET_API_NAME = "GetAlerts";
	public static final String ENABLE_API_NAME = "EnableAlerts";

	// PARAMETERS
	public static final String PARAM_AUTH_TOKEN = "authtoken";
	public static final String PARAM_ALERT_ID = "AlertId";
	public static final String PARAM_ALERT_NAME = "AlertName";
	public static final String PARAM_CUSTOM_ROUTE_ID = "CustomRouteId";
	public static final String PARAM_INTERVAL = "NotificationInterval";
	public static final String PARAM_TRAVEL_TIME = "TravelTime";
	/**
	 * The request builders fill this with String.valueOf of a boolean.
	 */
	public static final String PARAM_ENABLED = "Enabled"; // Valid values are
															// "true
	// " and
	// "false
	// "
	public static final String PARAM_TIME_ZONE = "TimeZoneId";
	/**
	 * The value sent is in minutes and is computed from the device's default time zone at request
	 * time.
	 */
	public static final String PARAM_TIME_ZONE_UTC_OFFSET = "TimeZoneUtcOffset";
	/**
	 * Each weekday key names a query parameter that holds either "hour : minute" or an empty
	 * string.
	 */
	public static final String KEY_SUNDAY = "Sunday";
	public static final String KEY_MONDAY = "Monday";
	public static final String KEY_TUESDAY = "Tuesday";
	public static final String KEY_WEDNESDAY = "Wednesday";
	public static final String KEY_THURSDAY = "Thursday";
	public static final String KEY_FRIDAY = "Friday";
	public static final String KEY_SATURDAY = "Saturday";
}
