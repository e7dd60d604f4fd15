package com.jalteren.lib;

import com.google.android.gms.maps.model.LatLng;

/**
 * A single place to declare all activities intent actions and parcelable keys<br/>
 *	
 *	Extra data is sent using Bundle containing one or more of the following parcelable values<br/>
 *	see {@link IncidentResults}, {@link IncidentEntity}, {@link LocationEntity}<br/>
 */
public class Constants {

	public static final int MAX_ROUTE_POINTS_DRAWN_ON_MAP = 200;
	
	/**
	 * Distance in meters. 1600 m is about one mile, since a mile is 1609.344 m.
	 */
	public static final double SAME_CAMERA_LIST_THRESHOLD = 1600.0; // 1.0 MILES TO METERS
	
	public static final int MAX_VISIBLE_INICIDENTS = 5;
	
    /** 
     *	Extra data added to intent using key {@link #PARCELABLE_KEY_ARRAY} <br/>
     */
	public static final String ROUTE_SELECTED_INTENT = "jalteren_selected_route";
	
    /** 
     *	Extra data added to intent using key {@link #IS_TRAFFIC_NEWS_REDIRECT} <br/>
     */     
    public static final String LOCATION_SELECTED_INTENT = "jalteren_location_selected";

    /**
     * Sender and receiver must use the same key string. Renaming a value breaks any Intent built
     * with the old one.
     */
    public static final String PLACE_TYPE = "jalteren_place_type";

    public static final String LOCATION_SELECTED_TYPE = "jalteren_location_type";

    public static final String NEEDS_UPSELL = "jalteren_places_needs_upsell";

    /**
     * This sits outside the 0 to 3 flow range, so a closed route never equals any flow level.
     */
    public static final int ROUTE_QUALITY_CLOSED = 255;
    /** representing stop and go flow */
    public static final int ROUTE_QUALITY_STOPANDGO = 0;
    /** representing slow flow */
    public static final int ROUTE_QUALITY_HEAVY = 1;
    /** representing moderate flow */
    public static final int ROUTE_QUALITY_MODERATE = 2;
    /** representing free flow quality */
    public static final int ROUTE_QUALITY_FREEFLOW = 3;
    
    /**
     * 256 and 257 lie just above ROUTE_QUALITY_CLOSED (255), so they never equal any route quality
     * value.
     */
    public static final int CS_ENTITY_EXTRA_RUNNABLE = 256; 
    
    public static final int CS_ENTITY_EXTRA_BOOLEAN = 257; 
    
    // Incident types as defined by the server database	
    /** Construction incident type as returned from server */
    public static final int CS_INCIDENT_TYPE_CONSTRUCTION = 1;
    
    /** Event incident type as returned from server */
    public static final int CS_INCIDENT_TYPE_EVENT = 2;

    /** Incident type as returned from server */
    public static final int CS_INCIDENT_TYPE_INCIDENT = 3;
    
    /** Accident incident type as returned from server */
    public static final int CS_INCIDENT_TYPE_ACCIDENT = 4;
    
    /** Police incident type as returned from server */
    public static final int CS_INCIDENT_TYPE_POLICE = 6;
    
    /** Camera incident type as returned from server */
    public static final int CS_INCIDENT_TYPE_CAMERA = 7;
    
    /** Hazard incident type as returned from server */
    public static final int CS_INCIDENT_TYPE_HAZARD = 8;

    /** Incident type that belongs to the PhS Turbo API */
    public static final int INCIDENT_TYPE_PHS_TURBO = -2;
    
    //Extra keys that encapsulate different parcelables defined in the
	//jalteren.lib package.
    
    public static final String PARCELABLE_KEY_ARRAY = "jalteren_parcel_array";    
    /**
     * This key holds one incident and the array key holds several, so a reader must unpack the
     * type that matches the key.
     */
    public static final String PARCELABLE_KEY_INCIDENT = "jalteren_parcel_incident";  //Single Incident 
    public static final String PARCELABLE_KEY_INCIDENT_ARRAY = "jalteren_parcel_incident_array";
    public static final String PARCELABLE_KEY_LOCATION = "jalteren_parcel_location_entity";
    public static final String PARCELABLE_KEY_ROUTE = "jalteren_parcel_route";
    

    /** 
     * 	Used with the {@link #NOTIFICATION_ALERT_ON_MAP} and {@link #NOTIFICATION_ALERT} flags
	 *  The String location naem 
     */
	public static final String BUNDLE_KEY_LOCATION_NAME = "jalteren_location_name";
	
    /** 
     * 	Used with the {@link #NOTIFICATION_ALERT_ON_MAP} and {@link #NOTIFICATION_ALERT} flags
	 *  The int id associated with either a LocationEntity or a RouteEntity
     */
	public static final String BUNDLE_KEY_ROUTE_ID = "jalteren_route_id";
	
    /** 
     * 	Used with the {@link #NOTIFICATION_ALERT_ON_MAP} flags
     *  If one was selected, an int id associated with a notification
     */
	public static final String BUNDLE_SELECTED_ROUTE = "jalteren_selected_route";

	/** 
     * 	Used with the {@link #NOTIFICATION_ALERT_ON_MAP} flags
	 *  Used to launch application with a route selection sequence 
	 *  First coordinate of route's waypoint
     */
	public static final String BUNDLE_KEY_ROUTE_WP_1 = "jalteren_route_wp_1";
	
	/** 
     * 	Used with the {@link #NOTIFICATION_ALERT_ON_MAP} flags
	 *  Used to launch application with a route selection sequence 
	 *  Last coordinate of route's waypoint
     */
	public static final String BUNDLE_KEY_ROUTE_WP_2 = "jalteren_route_wp_2";
	
	/** 
     * 	Used with the {@link #NOTIFICATION_ALERT_ON_MAP} flags
	 *  Used to launch application with a route selection sequence 
     */
	public static final String BUNDLE_KEY_ROUTE_LATS = "jalteren_route_lats";
	
	/** 
     * 	Used with the {@link #NOTIFICATION_ALERT_ON_MAP} flags
	 *  Used to launch application with a route selection sequence 
     */
	public static final String BUNDLE_KEY_ROUTE_LONS = "jalteren_route_lons";

	/** 
     * 	Used with the {@link #NOTIFICATION_ALERT_ON_MAP} flags
	 *  Used to launch application with a route selection sequence 
     */
	public static final String BUNDLE_KEY_ADDRESS = "jalteren_address";
	
	/** 
     * 	Used with the {@link #NOTIFICATION_ALERT_ON_MAP} flags
	 *  Used to launch application with a route selection sequence 
     */
	public static final String BUNDLE_KEY_BUSINESS_NAME = "jalteren_business_name";

    //WHEN APPLICABLE, LAUNCHING ACTIVITIES WILL FOLLOW THE FOLLOWING CONVENTION:
    //Using the enum ActivityRequest name, map the actual implementation class
    //and associate it with the correct request code from ActivityRequest 
    //and make sure this class has a constant definition declared in the form 
    // public static final String ACTION_<ACTIVITY_REQUEST_NAME> = "com.jalteren.SOME_PACKAGE_NAME.<MODULE_NAME>.<ACTION_Name>"
    
    public static final String ACTION_SIGN_IN = "jalteren_action_sign_in";

    /* allows users to select a location on the map */
    public static final String ACTION_SELECT_ON_MAP = "com.jalteren.lib.SELECT_POINT_ON_MAP";  
    
    /**
     * Senders and receivers of the logout broadcast must use this exact action string.
     */
    public static final String BROADCAST_LOGOUT = "com.jalteren.user.logout";
    /**
     * Same pattern as TimeFormat; 15:05 formats as 3:05 PM.
     */
    public static final String DATE_FORMAT_12_HOUR = "h:mm aa";
    /**
     * In SimpleDateFormat H is the hour of day from 0 to 23, so 00:30 formats as 00:30 and 15:05
     * as 15:05.
     */
    public static final String DATE_FORMAT_24_HOUR = "HH:mm";
    
    /** 
     *	Extra data to Intent with key {@link #IS_TRAFFIC_NEWS_REDIRECT}<br/>
     */
    public static final String NOTIFICATION_ALERT = "jalteren_notification_alert";
    
    /** 
     * 	Notification extra as an array of {@link LatLng}.
	 *  First element indicates current location.
	 *  Each remaining LatLng indicate location of an active notification.
     */
    public static final String NOTIFICATION_ALERT_ON_MAP = "jalteren_notification_alert_on_map";
    
    /**
     * Key for the extra that NOTIFICATION_ALERT and LOCATION_SELECTED_INTENT are documented as
     * using.
     */
    public static final String IS_TRAFFIC_NEWS_REDIRECT = "jalteren_is_redirect";

    /** Default refresh period in msec */
    public static final int REFRESH_PERIOD = 180000;
    
    /** Default traffic tile refresh period in msec */
    public static final int REFRESH_TRAFFIC_TILES_PERIOD = 90000;

    /** Timeout in msec to wait for GPS lock */
    public static final int REFRESH_BUTTON_TIMEOUT = 3000;
    
    /** Default timeout for a typical dialog, in msec*/
    public static final int DEFAULT_DIALOG_TIMEOUT = 15000;
    
    /** txt only format for sending eta msgs  */
    public static final String SHARE_ETA_MESSAGE = "jalteren_share_eta_message";
    
    /** subject line for mail only */
    public static final String SHARE_ETA_SUBJECT = "jalteren_share_eta_subject";
    
    public static final String SHARE_ETA_FAVORITE = "jalteren_share_eta_favorite";

    public static final String CONTACT_SELECTED_ID = "jalteren_contact_id";

    /** pass contact mode - call, phone, sms */
    public static final String CONTACT_DISPLAY_MODE = "jalteren_contact_display_mode";

    public static final String SET_FAVORITE_CONTACT_VALUE = "jalteren_eta_favorite_contact";
    
    public static final String ALERTS_LEARN_MORE_URL = "http://www.vendor.example/traffic-alerts-on-android/";
    
    /**
     * Holds the same value as SUPPORT_TERMS_LINK, so update both together.
     */
    public static final String TERMS_OF_USE_URL = "http://vendor.example/terms";

    /** Time format used for giving updates throughout the app. Major view that makes use of this is the
     * busy messagebox */
	public static final String TimeFormat = "h:mm aa";
    
    public static final String JALTEREN_APP_URL = "http://vendor.example/app";
    
    /**
     * Arguments are positional: 1 base URL, 2 latitude, 3 longitude, 4 location, 5 support id.
     * With base B, latitude 47.6204 and longitude -122.3491 it yields
     * B?LatitudeInput=47.6204&LongitudeInput=-122.3491&loc=...&SupportId=...
     */
    public static final String SUPPORT_LINK_FORMAT = "%1$s?LatitudeInput=%2$s&LongitudeInput=%3$s&loc=%4$s&SupportId=%5$s";
    
    public static final String SUPPORT_LINK = "https://support.vendor.example";
    /**
     * The %s lands in a query string, so the status text must be URL-encoded first, or a space or
     * & would split it.
     */
    public static final String TWITTER_INTENT_TWEET = "http://twitter.com/intent/tweet?status=%s";
    
    public static final String SUPPORT_PRIVACY_LINK = "http://vendor.example/privacy-policy";
    public static final String TRUSTE_URL = "http://privacy-policy.truste.com/certified-policy/mobile/app/en/vendor.example/";
    
    public static final String SUPPORT_TERMS_LINK = "http://vendor.example/terms";
    
    public static final String SUPPORT_PRIVACY_TEXT = "http://vendor.example/privacy";
    
    public static final String FACEBOOK_LINK = "http://www.facebook.com/ExampleVendor";
    
    /**
     * %s takes the application package name.
     */
    public static final String GOOGLE_PLAY_LINK = "https://play.google.com/store/apps/details?id=%s";
    
    public static final String CURRENT_LOCATION_GEOCODING_INTENT = "jalteren_location_reverse_geocoded";
    
    /** The default for the seek bar header view */
    public static final int TRAFFIC_TILE_OPACITY = 80;
    
    public static final double OUT_OF_TOWN_MODE_THRESHOLD_KM = 420;    
    public static final double YOU_ARE_HERE_THRESHOLD = 0.2;
    
    // A constant used when indicating a temporary location was not loaded from persistant store.
    public static final int TEMP_LOCATION_ID = -1;

    /**
     * Both limits describe about the same distance, since 100 miles is about 160.9 km, so change
     * them together.
     */
    public static final double YOU_ARE_FAR_THRESHOLD_MILES = 100;
    public static final double YOU_ARE_FAR_THRESHOLD_KM = 160;

    // Only show post if there are >= n number of drivers driving > m minutes
    public static final double CONGESTION_MIN_DELAY = 5.0;  // minutes
    public static final int COMMUNTY_SENSE_MIN_NUMBER = 10; // n drivers
    /**
     * 4 * 60 * 60 * 1000 = 14,400,000 ms, four hours. The product is computed in int before
     * widening to long, so a period past about 24.8 days needs an L suffix to avoid overflow.
     */
    public static final long COMMUNTY_SENSE_SILENCE_TIME = 4 * 60 * 60 * 1000;  // from when user arrive route destination, go silence for Xmins for Y routes

    /* float valud for back up route to smart detour */
    public static final double MIN_DELAY_VALUE = 0.5;
    public static final double MIN_BACK_UP_VALUE = 0.1;
    
    // Blank Intent action to Trigger surfaced route choice Notification
    public static final String PRE_TRIP_NOTIFICATION = "jalteren_pre_trip_notification";

    // Trigger time for surfaced route choice Notification  - Unix Time
	public static final String PRE_TRIP_NOTIFICATION_EXTRA_TIME_MS = "jalteren_pre_trip_notification_time_stamp";
	
	// Route ID for surfaced route choice Notification  -Integer
	public static final String PRE_TRIP_NOTIFICATION_EXTRA_ROUTE_ID = "jalteren_pre_trip_notification_route_id";
		
	// Alert ID for surfaced route choice Notification  -Integer
	public static final String PRE_TRIP_NOTIFICATION_EXTRA_ALERT_ID = "jalteren_pre_trip_notification_alert_id";
    
    public static final String UPSELL_PREMIUM_URL = "http://www.vendor.example/premium";
    
	/**
	 * Together with the gzip value this requests a compressed body. A response with
	 * Content-Encoding gzip must then be decompressed before parsing.
	 */
	public static final String HTTP_HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	
	public static final String HTTP_HEADER_VAL_GZIP = "gzip";
	
	/** time in ms to set connection timeout for any HTTP connections */
	public static final int HTTP_CONNECTION_TIMEOUT_MS = 10 * 1000;
	
	/** time in ms to set socket timeout for any HTTP connections, 30 seconds */
	public static final int HTTP_SOCKET_TIMEOUT_MS = 30 * 1000;
	
	/** user agent string to be used for any HTTP connections, this is sent to us for logging */
	public static final String HTTP_UA_STRING = "android-vendor-mobile-app";
	
	/** A single line that separates <strong>two</strong> map points
	 * @see {@link LocationEntity} */
	public static String LINE_SEPARATOR = System.getProperty("line.separator");

	/** Default location when we couldn't get current GPS location and user doesn't have any saved loactions */
	// Seattle: 47.6204, -122.3491
    public static final LatLng DEFAULT_LOCATION = new LatLng(47.6204, -122.3491);
}
