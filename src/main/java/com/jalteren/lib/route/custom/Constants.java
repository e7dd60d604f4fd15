/*
 * String keys for the custom route web API: JSON field names for a route and for each of its
 * points, endpoint names appended to the request path, and query parameter names.
 * CreateUpdateCustomRouteOperation takes the create and update endpoint names and the auth token
 * parameter from here, and uses FIELD_CRID as the query key on updates.
 */
package com.jalteren.lib.route.custom;

public class Constants
{
	////////////////////////
	// Custom route API
	////////////////////////
	public static final String FIELD_ROUTEID = "RouteId";
	/**
	 * Besides naming the route id field, this key is the query parameter that identifies the route
	 * in an update request.
	 */
	public static final String FIELD_CRID = "CustomRouteId";
	public static final String FIELD_NAME = "Name";
	public static final String FIELD_START = "Start";
	public static final String FIELD_END = "Destination";
	public static final String FIELD_WAYPOINTS = "Waypoints";
	public static final String FIELD_TIMESTAMP = "LastModifiedTimeStamp";
	public static final String FIELD_ALERTS = "Alerts";
	
	/**
	 * This has the same value as FIELD_NAME, so both constants produce the same key "Name".
	 */
	public static final String FIELD_POINT_NAME = "Name";
	public static final String FIELD_POINT_LOCATIONID = "LocationId";
	public static final String FIELD_POINT_LATITUDE = "Latitude";
	public static final String FIELD_POINT_LONGITUDE = "Longitude";
	public static final String FIELD_POINT_ADDRESS = "Address";
	
	public static final String GET_API_NAME = "GetCustomRoutes";
	public static final String DELETE_API_NAME = "DeleteCustomRoutes";
	public static final String CREATE_API_NAME = "CreateCustomRoute";
	public static final String UPDATE_API_NAME = "UpdateCustomRoute";
	
	public static final String PARAM_AUTH_TOKEN = "authtoken";
	public static final String PARAM_CRIDS = "CustomRouteIds";
	public static final String PARAM_OUTPUTFIELDS = "outputfields";
	public static final String PARAM_OUTPUTFIELDS_ALERTS = "alerts";
	public static final String PARAM_DEST_LOCATION_ID = "destinationLocationId";
}
