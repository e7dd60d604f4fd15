package com.jalteren.sdk.transport;

/**
 * Keys for parameters sent to the JALTEREN services. Each value is sent exactly as written, case
 * included. Several constants share a value, so changing one does not change its twin.
 */
public interface RequestParams {

	/**
	 * Email.
	 */
	String EMAIL = "email";

	/**
	 * Password.
	 */
	String PASSWORD = "password";

	/**
	 * Old password.
	 */
	String OLD_PASSWORD = "oldpassword";

    /**
     * Token.
     */
	String TOKEN = "token";

    /**
     * Auth token.
     */
    String AUTHTOKEN = "authtoken";

	/**
	 * Device id.
	 */
	String DEVICE_ID = "deviceid";
	/**
	 * Device name.
	 */
	String DEVICE_NAME = "devicename";
	
	/**
	 * Vendor Id.
	 */
	String VENDOR_ID = "vendorid";

	/**
	 * Custom data.
	 */
	String CUSTOM_DATA = "customdata";

	/**
	 * Incident id.
	 */
	String INCIDENT_ID = "incidentid";
	
    /**
     * Hardware Id.
     */
	String HARDWARE_ID = "hardwareid";
	
	/**
	 * Request security key.
	 */
	String DELETE_TRIP_LIBRARY = "securityKey";

    /**
     * Enabled.
     */
    String ENABLED = "enabled";



    // ------ incident request params

    /**
     * Update version.
     */
    String INCIDENT_VERSION = "incidentversion";

    /**
     * Map style id.
     */
    String MAP_STYLE_ID = "mapstyleid";

    /**
     * Height for image.
     */
    String HEIGHT = "height";

    /**
     * Width for image.
     */
    String WIDTH = "width";

    /**
     * Image format.
     */
    String FORMAT = "format";

    /**
     * Image coverage.
     */
    String COVERAGE = "coverage";

    /**
     * Zoom.
     */
    String ZOOM = "zoom";

    /**
     * Quadkey.
     */
    String QUADKEY = "quadkey";

    /**
     * Viewport.
     */
    String VIEWPORT = "viewport";

    /**
     * Geometry tolerance.
     */
    String TOLERANCE = "geometrytolerance";

    /**
     * Location.
     */
    String LOCATION = "location";

    /**
     * Opacity.
     */
    String OPACITY = "opacity";

    /**
     * Ordering.
     */
    String ORDERING = "ordering";

    /**
     * Order
     */
    String ORDER = "order";

    /**
     * Layers.
     */
    String LAYERS = "layers";

    /**
     * PenWidth.
     */
    String PEN_WIDTH = "penwidth";

    /**
     * Image quality.
     */
    String IMAGE_QUALITY = "imagequality";

    /**
     * Image key.
     */
    String IMAGE_KEY = "imagekey";

    /**
     * Output fields.
     */
    String OUTPUT_FIELDS = "outputfields";

    /**
     * Description.
     */
    String DESCRIPTION = "description";

    /**
     * Sort.
     */
    String SORT = "sort";

    /**
     * Compress.
     */
    String COMPRESS = "compress";

    /**
     * First corner.
     */
    String CORNER1 = "corner1";

    /**
     * Second corner.
     */
    String CORNER2 = "corner2";

    /**
     * Incident type.
     */
    String INCIDENT_TYPE = "incidenttype";

    /**
     * Incident output fields.
     */
    String INCIDENT_OUTPUT_FIELDS = "incidentoutputfields";
    
    /**
     * incident center latitude value
     */
    String LATITUDE = "latitude";

    /**
     * incident center longitude value
     */
    String LONGITUDE = "longitude";
    
    String RADIUS = "radius";
    
    /**
     * Incident source, it will be user for selection criteria
     */
    String INCIDENT_SOURCE = "incidentsource";
    
    String FRC_LEVEL = "frclevel";
    
    /**
     * Mobile Route request params
     */
    String ROUTE_OUTPUT_FIELDS = "routeoutputfields";
    String MAX_ALTERNATES = "maxalternates";
    String POINT = "point";
    String PARKING_LOT_IDS = "parkinglotids";
    /**
     * Capitalised, unlike most keys here. It is sent as written.
     */
    String CRITERIA = "Criteria";
    /**
     * Same value "arrivaltime" as TRAVEL_ARRIVAL_TIME below.
     */
    String ARRIVAL_TIME = "arrivaltime";
    String GEOID = "geoid";
    String DEVICE_MODEL = "devicemodel";
    String APP_VERSION = "appversion";
    String SYSTEM_VERSION = "systemversion";
    String SDK_VERSION = "sdkversion";
    String OS_VERSION = "osversion";
    String PLATFORM = "platform";
    String CONSUMER_ID = "consumerid";
    String START_TIME = "starttime";
    String START_LATITUDE = "startlatitude";
    String START_LONGITUDE = "startlongitude";
    String END_LATITUDE = "endlatitude";
    String END_LONGITUDE = "endlongitude";
    String USE_TRAFFIC = "usetraffic";
    String LOCALE = "locale";
    String UNITS = "units";
    /**
     * "Start" and "Destination" are capitalised. DESTINATION further down is a separate lowercase
     * key, "destination".
     */
    String ROUTE_START = "Start";
    String ROUTE_END = "Destination";
    
    /**
     * Shares the "wp_" prefix of WAYPOINT_FORMAT. String.format(WAYPOINT_FORMAT, "heading") yields
     * the same "wp_heading".
     */
    String HEADING = "wp_heading";
    /**
     * Mobile Trips param
     */
    String VEHICLE_ID = "vehicleId";
    String ANNONYMOUS_VEHICLE_ID = "AnonymousVehicleId";
    String USER_REPORT_ID = "userReportId";

    String COLLAPSE_MANEUVERS = "CollapseManeuvers";
    String USER_INITIATED = "UserInitiated";
    String POI_POINT_ON_ROUTE = "PointOnRoute";
    String PHS = "phs";
	String PHSX = "phsx";
	
    /**
     * Mobile POI Request params
     */
    String POI_OUTPUT_FIELDS = "OutputFields";
    /**
     * ACTION ("action") and POI_ACTION ("Action") differ only in case.
     */
    String ACTION = "action";
    String POI_CENTER = "Center";
    String POI_QUERY = "Query";
    /**
     * POI_POINTS and POI_ROUTE_POINTS both hold "Points".
     */
    String POI_POINTS = "Points";
    /**
     * POI_RANGE and RANGE both hold "Range". POI_UNITS ("Units") and UNITS ("units") differ only
     * in case.
     */
    String POI_RANGE = "Range";
    String POI_UNITS = "Units";
    String LOCATION_TYPE = "locationtype";
    String LOCATION_ID = "locationid";
    String POI_ACTION = "Action";

    String POI_POLYGON = "Polygon";
    String POI_SEARCH_FOCUS = "SearchFocus";
    String POI_COUNTRY = "Country";
    String ADDRESS = "address";
    String POI_ROUTE_POINTS = "Points";
    
    /**
     * Speed Buckets Request params
     */
    String INCLUDE_SPEED_BUCKETS = "includeSpeedBuckets";
    
    /**
     * Speed Bucket Id
     */
    String SPEED_BUCKET_ID = "speedbucketid"; 
    
    /**
     * Gas Stations Request params
     */
    String GAS_STATION_ID = "gasStationId";
    String GAS_STATIONS_PRODUCT_TYPE = "productType";
    /**
     * Three output-field keys differ only in case: "outputFields" here, "OutputFields" for POI and
     * "outputfields" in OUTPUT_FIELDS.
     */
    String GAS_STATIONS_OUTPUT_FIELDS = "outputFields";
    
    /**
     * Route reroute params
     */
    String ROUTE_TYPE = "RouteType";
    String POI_SEARCH = "Search";
    String POI_FILTER = "Filter";
    String RANGE = "Range";
    String MAX_RESULTS = "MaxResults";
    
    /**
     * Waypoint String key format
     */    
	String WAYPOINT_FORMAT = "wp_%s";
	
	/**
	 * Trip library request parameters.
	 */
    String DOWNLOAD_TRIP_DATA_VERSION = "currentTripLibraryVersion";
    
    /**
     * Trip Library Action Parameters
     */
    String ADDRESS_TYPE = "addresstype";
    String EVENT_CODE = "eventcode";
    String DESTINATION = "destination";
	/**
	 * Same value as EMAIL.
	 */
	String ADDRESS_TYPE_EMAIL = "email";
	String SIDE_OF_ROAD = "sideofroad";
	String IGNORE_HOME_WORK_ORDERING = "ignoreHomeWorkOrdering";
	String NAME = "name";
	
	/**
	 * Fields of an interface are implicitly public static final, so these explicit modifiers
	 * change nothing. They behave like the fields above.
	 */
	public static final String WAY_POINTS = "waypoints";
	public static final String CONFIRMED = "confirmed";
	public static final String CENTER = "center";
	public static final String EAST = "east";
	public static final String NORTH = "north";
	public static final String SEVERITY = "severity";
	public static final String TRAVEL_TIME_INTERVAL_MINUTES = "traveltimeinterval";
    public static final String TRAVEL_TIME_COUNT = "traveltimecount";
    public static final String TRAVEL_ROUTE_ID = "routeid";
    public static final String TRAVEL_DEPARTURE_TIME = "departuretime";
    public static final String TRAVEL_ARRIVAL_TIME = "arrivaltime";

	/**
	 * The nested interfaces hold parameter values, not keys. Their members are implicitly public
	 * static final.
	 */
	public interface IncidentOutputFieldName {
        /**
         * The incident's unique identifier.
         */
        String ID = "id";

        /**
         * The incident's version value.
         */
        String VERSION = "version";

        /**
         * Provides area details like Postalcode, City, Country and Admin.
         */
        String AREA = "area";

        /**
         * Provides the road that the incident is on.
         */
        String RDS = "rds";

        /**
         * The geographic location of the incident. Specified by latitude/longitude.
         */
        String LAT_LONG = "latlong";

        /**
         * The alphabetic type description of incident.
         */
        String TYPE = "type";

        /**
         * The date/time the incident start occurred in UTC format.
         */
        String START_TIME = "starttime";

        /**
         * The date/time the incident end occurred in UTC format.
         */
        String END_TIME = "endtime";

        /**
         * The severity of the incident.
         */
        String SEVERITY = "severity";

        /**
         * A short description describing the delay impact to the Traffic flow.
         */
        String DELAY_IMPACT = "delayimpact";

        /**
         * A comma seperated list of adjacent roads that may be impacted by this incident.
         */
        String IMPACTING = "impacting";

        /**
         * Includes the unique code for the incident type.
         */
        String EVENT_CODE = "eventcode";

        /**
         * Includes all available fields.
         */
        String ALL = "all";

    }

    /*
    * Incident result type names
    */
    public interface IncidentResultTypeName {
        /**
         * Congestion incident
         */
        String CONGESTION = "congestion";

        /**
         * Events
         */
        String EVENTS = "events";

        /**
         * Road closures
         */
        String ROAD_CLOSURE = "roadclosure";

        /**
         * Construction
         */
        String CONSTRUCTION = "construction";

        /**
         * Incidents
         */
        String INCIDENT = "incident";

        /**
         * All output
         */
        String ALL = "all";

        /**
         * Police incidents
         */
        String POLICE = "police";

        /**
         * Hazard
         */
        String HAZARD = "hazard";

    }

    /**
     * Incident source names
     */
    public interface IncidentSourceName {
        /**
         * All output
         */
        String ALL = "All";

        /**
         * Jalteren data only incidents
         */
        String INRIXONLY = "inrixonly";

        /**
         * Community only
         */
        String COMMUNITY = "community";

    }
}
