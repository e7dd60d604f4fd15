/*
 * Reads and writes the app's persisted settings through static accessors over the `settings` store
 * and `editor` fields inherited from BasePreferences, which must already be initialised before any
 * method here runs. Each getter reads one key with a hard-coded default, so an absent key yields
 * that default (false, true, "", null, -1 or 0 depending on the key) and nothing is written. The
 * exception is getVehicleId, which may first generate and store a fresh id. Each setter puts its
 * value and then calls commit, so the change is saved before the call returns. A few getters
 * derive their result: the alert radius may be converted from miles to km, the gas-station default
 * follows the premium subscription, and locations pass through float storage.
 */
package com.jalteren.lib;

import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.billing.BillingManager;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.ZoomLevelManager;

import java.util.Calendar;
import java.util.UUID;

/**
 * A class to cover all the persisted user preferences. 
 * 
 */
public class UserPreferences extends BasePreferences {
	
	// known preferences
	public static final String USER_REGISTERED = "registered";
	/**
	 * These strings are the names the values are saved under; renaming one leaves anything already
	 * saved under the old name unread, and the public ones let change listeners compare them with
	 * the key passed to their callback.
	 */
	private static final String EMAIL = "email";
	private static final String DIRECTION_UP_ON_MAP = "directionUpOnMap";
	public static final String FOLLOW_ME_ON_MAP = "followMeOnMap";
	private static final String MAXIMIZE_ROUTE_ON_MAP = "maximizeRouteOnMap";
	private static final String HI_RES_TILES = "hi_res_tiles";
	
	private static final String COMMUNITY_NAME = "community_name";
	private static final String DISPLAYED_ANNOUNCEMENT_ID_CACHE = "announcement_id_cache";
	
	public static final String SHOW_HAZARD_FLAG = "showHazardFlag";
	public static final String SHOW_ACCIDENT_FLAG = "showAccidentFlag";
	public static final String SHOW_ROAD_CLOSURE_FLAG = "showRoadClosureFlag";
	public static final String SHOW_POLICE_FLAG = "showPoliceFlag";
	public static final String SHOW_CAMERAS_FLAG = "showCamerasFlag";
	public static final String SHOW_GAS_STATIONS_FLAG = "showGasStationsFlag";
	public static final String SHOW_EVENT_FLAG = "showEventFlag";
	public static final String SHOW_CONGESTION_FLAG = "showCongestionFlag";
	public static final String SHOW_CONSTRUCTION_FLAG = "showConstructionFlag";
	public static final String SHOW_TRAFFIC_ALERTS_FLAG = "traffic_alerts";
	
	/**
	 * Saved as a string holding a number of miles, whatever unit the user displays; getAlertRadius
	 * parses it and converts it only when reading.
	 */
	public static final String ALERT_RADIUS = "alert_radius";
	
	private static final String USE_POLICE_ALERTS = "police_alerts";
	private static final String USE_ACCIDENT_ALERTS = "accident_alerts";
	private static final String USE_CONGESTION_ALERTS = "congestion_alerts";
	private static final String USE_HAZARD_ALERTS = "hazard_alerts";
	
	private static final String INSTALLATION_ID_HASH = "installation_id_hash";
	private static final String APP_VERSION = "app_version";
	
	private static final String LAST_LOCATION_LATITUDE= "lastLocationLatitude";
	private static final String LAST_LOCATION_LONGITUDE = "lastLocationLongitude";
	private static final String HEAD_UNIT_NOTIFICATION_SHOWN = "unitNotificationShown";
	private static final String REMINDER_DISSMISSED = "reminderDismissed";
	
	
	private static final String VEHICLE_ID = "vehicleID";
	/**
	 * Seconds, not milliseconds: 60*60*24 = 86,400 seconds per day, times 30 gives 2,592,000, so a
	 * generated vehicle id lasts 30 days because renewVehicleIdIfExpired adds it with
	 * Calendar.SECOND.
	 */
	public static final int VEHICLE_ID_EXPIRE = 60*60*24*30;
	private static final String VEHICLE_ID_EXPIRES = "vehicleIDExpires";
	
	private static final String CS_API_SERVER_NA = "cs_mobile_server_na";
	private static final String CS_API_SERVER_EU = "cs_mobile_server_eu";
	private static final String CS_TILE_SERVER_NA = "cs_tile_server_na";
	private static final String CS_TILE_SERVER_EU = "cs_tile_server_eu";
	private static final String CS_AUTH_TOKEN = "cs_auth_token";
	private static final String CS_AUTH_TOKEN_EXPIRE_TIME = "cs_auth_token_expire_time";
	private static final String MOSI_AUTH_TOKEN_EXPIRE_TIME = "mosi_auth_token_expire_time";
	private static final String CS_DEVICE_ID = "cs_device_id";
	
	private static final String LAST_ZOOM_LEVEL = "last_zoom_level";
	private static final String LAST_COMMUNTY_SENSE_TIMESTAMP = "lastCommunitySenseRequestTimestamp";
	
	public static final String TRAFFIC_TILES_COMPARATIVE_MODE = "trafficTilesComparativeMode";
	
	private static final String FIRST_EVER_LAUNCH = "first_ever_launch";
	private static final String FIRST_EVER_LAUNCH_TIMESTAMP = "firstLaunchTimestamp";
	
	public static final String FILE_LOGGING = "file_logging";
	
	public static final String ENABLE_OUT_OF_TOWN_FLAG = "out_of_town_mode";
	
	public static final String ENABLE_NOTIFICATIONS_FLAG = "pre_trip_notifications";

	private static final String SHOW_USER_INCIDENT_FLAGS = "showUserIncidentFlags";

	private static final String MOSI_AUTH_TOKEN = "mosi_auth_token";
	private static final String LAST_REGISTERED_PUSH_TOKEN = "last_registered_push_token";

	private static final String REGISTRATION_COMPLETED = "registered_once";

	public static final String HAS_DEPARTURE_ALERTS = "has_departure_alerts";
	public static final String HAS_PLACES = "has_places";
	private static final String TRAFFIC_TILES_DEBUG = "trafficTilesDebug";

	public static final String SELECTED_SERVER = "selectedServer";
	public static final String LANDING_PAGE = "landing_page_activity";

	/**
	 * The server id is saved as a string, so both directions convert. For example,
	 * setSelectedServer(3) saves "3" and this reads it back as 3. The default goes through
	 * String.valueOf so the same parse handles it, and a saved value that is not a decimal integer
	 * makes parseInt throw NumberFormatException.
	 */
	public static final int getSelectedServer(int defaultValue) {
		return Integer.parseInt(settings.getString(SELECTED_SERVER, String.valueOf(defaultValue)));
	}
	
	public static final void setSelectedServer(int id) {	
        editor.putString(SELECTED_SERVER, String.valueOf(id));
		editor.commit();
	}

	public static boolean getFollowMeOnMap() {
		return settings.getBoolean(FOLLOW_ME_ON_MAP, true);
	}
	
	public static boolean getDirectionUpOnMap() {
		return settings.getBoolean(DIRECTION_UP_ON_MAP, false);
	}
	
	public static boolean getMaximizeRouteOnMap() {
		return settings.getBoolean(MAXIMIZE_ROUTE_ON_MAP, false);
	}

	
	public static boolean getHiResTilesFlag() {
		boolean defaultValue = true;
		
		return settings.getBoolean(HI_RES_TILES, defaultValue);
	}
	
	public static String getEmail() {
		return settings.getString(EMAIL, "");
	}
	
	public static String getAppVersion() {
		return settings.getString(APP_VERSION, "");
	}
	
	public static void setAppVersion( String appVersion ) {
		editor.putString(APP_VERSION, appVersion);
		editor.commit();
	}
	
	public static String getCommunityName() {
		return settings.getString(COMMUNITY_NAME, "");
	}
	
	/**
	 * The radius is stored in miles and converted to km when the user does not use miles.
	 * @return radius
	 */
	
	public static double getAlertRadius() {
		// The default "2" is in miles; a saved value that is not a valid number makes
		// Double.valueOf throw NumberFormatException instead of falling back to 2.
		double radius = Double.valueOf(settings.getString(ALERT_RADIUS, "2"));
		
		// Only users who are not on miles get the converted value, so callers receive the radius
		// in the user's own unit rather than always in miles.
		if( !Utility.useMiles() ) {
			radius = GeoUtils.miToKm( radius );
		}
		
		return radius;
	}
	
	public static boolean getUsePoliceAlerts() {
		return settings.getBoolean(USE_POLICE_ALERTS, true);
	}
	
	public static boolean getUseAccidentAlerts() {
		return settings.getBoolean(USE_ACCIDENT_ALERTS, true);
	}
	
	public static boolean getUseCongestionAlerts() {
		return settings.getBoolean(USE_CONGESTION_ALERTS, false);
	}
	
	public static boolean getUseHazardAlerts() {
		return settings.getBoolean(USE_HAZARD_ALERTS, true);
	}
	
	/**
	 * Returns "" when no id was saved, unlike the token and server getters further down, which
	 * return null.
	 */
	public static String getDeviceId() {
		return settings.getString(CS_DEVICE_ID, "");
	}
	
	public static boolean getShowTrafficAlertsFlag() {
		return settings.getBoolean(SHOW_TRAFFIC_ALERTS_FLAG, false);
	}

	/**
	 * Returns null rather than "" when nothing was saved, so callers must null-check before using
	 * the hash.
	 */
	public static String getInstallationIdHash() {
		return settings.getString(INSTALLATION_ID_HASH, null);
	}

	public static boolean isUserRegistered() {
		return settings.getBoolean(USER_REGISTERED, false);
	}
	
	public static boolean isReminderDismissed() {
		return settings.getBoolean(REMINDER_DISSMISSED, false);
	}
	
	public static boolean isHeadUnitNotificationShown() {
		return settings.getBoolean(HEAD_UNIT_NOTIFICATION_SHOWN, false);
	}

	public static double[] getKnownLocation(){
		
		// Coordinates are saved as floats, so the result is precise only to a float's 24-bit
		// mantissa. For a latitude between 32 and 64 that step is 2^-18, about 0.0000038 degrees,
		// which is roughly 0.4 m. The array holds latitude at index 0 and longitude at index 1,
		// and the default location is narrowed to float the same way, so a fresh install and a
		// saved value behave alike.
		double[] loc ={
				(double) settings.getFloat(LAST_LOCATION_LATITUDE, (float) Constants.DEFAULT_LOCATION.latitude),
				(double) settings.getFloat(LAST_LOCATION_LONGITUDE, (float) Constants.DEFAULT_LOCATION.longitude)
		};
		
		return loc;
	}

	public static GeoPoint getCurrentLocationAsGeoPoint(){
		// Uses the same keys and float-narrowed defaults as getKnownLocation, so this GeoPoint and
		// that array always describe the same point.
		double lastLati = (double) settings.getFloat(LAST_LOCATION_LATITUDE, (float) Constants.DEFAULT_LOCATION.latitude);
		double lastLong = (double) settings.getFloat(LAST_LOCATION_LONGITUDE, (float) Constants.DEFAULT_LOCATION.longitude);
		return GeoUtils.createGeoPoint(lastLati, lastLong);
	}

	public static boolean getShowCamerasFlag() {
		return settings.getBoolean(SHOW_CAMERAS_FLAG, true);
	}

	public static boolean getShowGasStationsFlag() {
		// The default is worked out on every call, so until the user saves a choice the flag
		// follows the current premium subscription state; once a value is saved, the subscription
		// no longer matters.
		boolean defaultVal = BillingManager.hasPremiumSubscription();
		return settings.getBoolean(SHOW_GAS_STATIONS_FLAG, defaultVal);
	}

	public static boolean getShowAccidentFlag() {
		return settings.getBoolean(SHOW_ACCIDENT_FLAG, true);
	}
	
	public static boolean getShowPoliceFlag() {
		return settings.getBoolean(SHOW_POLICE_FLAG, true);
	}
	
	public static boolean getShowEventFlag() {
		return settings.getBoolean(SHOW_EVENT_FLAG, true);
	}
	
	public static boolean getShowHazardFlag() {
		return settings.getBoolean(SHOW_HAZARD_FLAG, true);
	}
	
	public static boolean getShowCongestionFlag() {
		return settings.getBoolean(SHOW_CONGESTION_FLAG, true);
	}
	
	public static boolean getShowRoadClosureFlag() {
		return settings.getBoolean(SHOW_ROAD_CLOSURE_FLAG, true);
	}
	
	public static boolean getShowConstructionFlag() {
		return settings.getBoolean(SHOW_CONSTRUCTION_FLAG, true);
	}
	
	public static boolean getShowUGIFlags() {
		return settings.getBoolean(SHOW_USER_INCIDENT_FLAGS, true);
	}	
	
	public static String getVehicleId(){
		// Renewal runs before the read, so an expired or missing id is replaced with a fresh UUID
		// instead of being returned.
		UserPreferences.renewVehicleIdIfExpired();
		return settings.getString(VEHICLE_ID, "");
	}
	
	public static long getVehicleIdExpirationDate(){
		// Returns -1 when no expiry was ever saved; renewVehicleIdIfExpired treats that the same
		// as an expired id.
		return settings.getLong(VEHICLE_ID_EXPIRES, -1);
	}
	
	private static final void renewVehicleIdIfExpired(){
		
		String vehicleId = UserPreferences.settings.getString(VEHICLE_ID, "");
		long dtMilli = UserPreferences.settings.getLong(VEHICLE_ID_EXPIRES, -1);
		
		// Renews when any of three conditions holds: the id is empty, no expiry is saved (-1), or
		// the saved expiry in epoch milliseconds is earlier than now. Otherwise the method writes
		// nothing.
		if(TextUtils.isEmpty(vehicleId) || dtMilli<0 || dtMilli < Calendar.getInstance().getTime().getTime()){
			Calendar expire = Calendar.getInstance();
			// The new expiry is now plus VEHICLE_ID_EXPIRE seconds. For example, a renewal at
			// midnight on day 1 expires at midnight on day 31.
			expire.add( Calendar.SECOND, UserPreferences.VEHICLE_ID_EXPIRE);
			
			dtMilli = expire.getTime().getTime();
			
			// A random UUID gives each period its own id, with no link to the previous one.
			vehicleId = UUID.randomUUID().toString();
			
			// The id and its expiry are committed separately, one commit each; if the second
			// commit does not land, the next call sees a missing expiry and renews again.
			UserPreferences.setVehicleId( vehicleId );
			UserPreferences.setVehicleIdExpirationDate( dtMilli );
		}
	}
	
	/**
	 * Returns true if a last known location has been saved.
	 */
	public static boolean hasKnownLocation() {
		// Only the latitude key is checked, which is enough because setKnownLocation puts both
		// coordinates before a single commit.
		return settings.contains(LAST_LOCATION_LATITUDE);
	}
	
	/**
	 * Returns true if file logging is enabled 
	 */
	public static boolean isFileLoggingEnabled() {
		// Defaults to true, so file logging is on until setFileLoggingEnabled(false) is saved.
		return settings.getBoolean(FILE_LOGGING, true);
	}
	
	
	/**
	 * Returns true for the first ever launch, false for all other launches.
	 * Call setHasLaunched() to set value to false
	 */
	public static boolean isFirstLaunch() {
		// Defaults to true because the key does not exist before setHasLaunched first writes it;
		// resetHasLaunched writes true back, so the next check reports a first launch again.
		return settings.getBoolean(FIRST_EVER_LAUNCH, true);
	}
		
	
	////SETTERS
	
	public static void setUserRegistered( boolean isRegistered ) {
		editor.putBoolean(USER_REGISTERED, isRegistered);
		editor.commit();
	}

	
	public static void setEmail(String email) {
		editor.putString(EMAIL, email);
		editor.commit();
	}
	
	public static void setCommunityName(String name) {
		editor.putString(COMMUNITY_NAME, name);
		editor.commit();
	}
	
	public static void setInstallationIdHash(String id) {
		editor.putString(INSTALLATION_ID_HASH, id);
		editor.commit();
	}
	
	public static void setHiResTilesFlag(boolean value) {
		editor.putBoolean(HI_RES_TILES, value);
		editor.commit();
	}

	
	public static void setDeviceId(String deviceId) {
		editor.putString(CS_DEVICE_ID, deviceId);
		editor.commit();
	}
	
	public static void setFileLoggingEnabled( boolean enable ) {
		editor.putBoolean(FILE_LOGGING, enable);
		editor.commit();
	}

	
	public static void setFollowMeOnMap(boolean value) {
		editor.putBoolean(FOLLOW_ME_ON_MAP, value);
		editor.commit();
	}
	
	public static void setDirectionUpOnMap(boolean value) {
		editor.putBoolean(DIRECTION_UP_ON_MAP, value);
		editor.commit();
	}
	
	public static void setMaximizeRouteOnMap(boolean value) {
		editor.putBoolean(MAXIMIZE_ROUTE_ON_MAP, value);
		editor.commit();
	}
	
	public static void setHasLaunched() {
		editor.putBoolean(FIRST_EVER_LAUNCH, false);
		editor.commit();
	}

	public static void resetHasLaunched() {
		editor.putBoolean(FIRST_EVER_LAUNCH, true);
		editor.commit();
	}
	
	public static void setKnownLocation(double latitude, double longitude){
		// Both coordinates are narrowed to float and put before the one commit, so they are saved
		// together and hasKnownLocation can check latitude alone.
		editor.putFloat(LAST_LOCATION_LATITUDE, (float) latitude);
		editor.putFloat(LAST_LOCATION_LONGITUDE, (float) longitude);
		editor.commit();
	}

	/**
	 * Saves location as the last known location in the preferences
	 */
	public static void setKnownLocation(Location location) {
		// The location must not be null, since its getters are called directly; the values then go
		// through the same float narrowing as the two-argument overload.
		setKnownLocation( location.getLatitude(), location.getLongitude() );
	}

	public static void setShowTrafficAlertsFlag(boolean value) {
		editor.putBoolean(SHOW_TRAFFIC_ALERTS_FLAG, value);
		editor.commit();
	}
	
	public static void setShowAccident(boolean value) {
		editor.putBoolean(SHOW_ACCIDENT_FLAG, value);
		editor.commit();
	}

	public static void setShowRoadClosure(boolean value) {
		editor.putBoolean(SHOW_ROAD_CLOSURE_FLAG, value);
		editor.commit();
	}
	
	public static void setShowEvent(boolean value) {
		editor.putBoolean(SHOW_EVENT_FLAG, value);
		editor.commit();
	}
	
	public static void setShowPolice(boolean value) {
		editor.putBoolean(SHOW_POLICE_FLAG, value);
		editor.commit();
	}

	public static void setShowConstruction(boolean value) {
		editor.putBoolean(SHOW_CONSTRUCTION_FLAG, value);
		editor.commit();
	}

	public static void setShowCameras(boolean value) {
		editor.putBoolean(SHOW_CAMERAS_FLAG, value);
		editor.commit();
	}

	public static void setShowGasStations( boolean value ) {
		editor.putBoolean( SHOW_GAS_STATIONS_FLAG, value );
		editor.commit();
	}

	public static void setShowUGIFlags( boolean value ){
		editor.putBoolean(SHOW_USER_INCIDENT_FLAGS, value);
		editor.commit();
	}

	public static void setShowHazard(boolean value) {
		editor.putBoolean(SHOW_HAZARD_FLAG, value);
		editor.commit();
	}	

	/**
	 * Stores the id without touching its expiry; pair it with setVehicleIdExpirationDate, or
	 * getVehicleId may replace it on the next read.
	 */
	public static void setVehicleId(String value ){
		editor.putString(VEHICLE_ID, value);
		editor.commit();
	}
	
	public static void setReminderDismissed(boolean dismissed) {
		editor.putBoolean(REMINDER_DISSMISSED, dismissed);
		editor.commit();
	}
	
	public static void setHeadUnitNotificationShown(boolean shown) {
		editor.putBoolean(HEAD_UNIT_NOTIFICATION_SHOWN, shown);
		editor.commit();
	}
	
	
	public static void setVehicleIdExpirationDate( long dateMilli ){
		editor.putLong( VEHICLE_ID_EXPIRES, dateMilli );
		editor.commit();
	}
	
	
	public static String getCsTileServerNA() {
		return settings.getString(CS_TILE_SERVER_NA, null);
	}
	
	public static String getCsTileServerEU() {
		return settings.getString(CS_TILE_SERVER_EU, null);
	}
	
	public static String getCsApiServerNA() {
		return settings.getString(CS_API_SERVER_NA, null);
	}
	
	
	public static String getCsApiServerEU() {
		return settings.getString(CS_API_SERVER_EU, null);
	}
	
	/**
	 * Picks one of four keys from two choices. Any ServerType other than ApiServer is stored as a
	 * tile server, and any region other than NorthAmerica goes to the EU key. For example,
	 * (TileServer, NorthAmerica) writes CS_TILE_SERVER_NA.
	 */
	public static void setCsServer(String server, CsDataStore.ServerType serv, CsDataStore.ServerRegion region) {
		String preferenceKey = null;
		
		if (serv == CsDataStore.ServerType.ApiServer) {
			if (region == CsDataStore.ServerRegion.NorthAmerica) {
				//we are interested in NA
				preferenceKey = CS_API_SERVER_NA;
			}
			else {
				preferenceKey = CS_API_SERVER_EU;
			}
		} else {
			if (region == CsDataStore.ServerRegion.NorthAmerica) {
				//NA tiles server
				preferenceKey = CS_TILE_SERVER_NA;
			}
			else {
				//EU tiles server
				preferenceKey = CS_TILE_SERVER_EU;
			}
		}
		
		// Only the chosen key changes; the server stored for the other type or region is kept.
		editor.putString(preferenceKey, server);
		editor.commit();
	}
	
	
	public static String getAuthToken() {
		// Returns null until a token is saved; the token and its expiry time are stored under
		// separate keys with separate setters.
		return settings.getString(CS_AUTH_TOKEN, null);
	}
	
	public static long getAuthTokenExpireTime() {
		// Returns 0 when no expiry was saved, so a missing expiry compares as the smallest
		// possible time.
		return settings.getLong(CS_AUTH_TOKEN_EXPIRE_TIME, 0);
	}
	
	public static long getMosiAuthTokenExpireTime() {
		// Also returns 0 when unset; this expiry is kept apart from CS_AUTH_TOKEN_EXPIRE_TIME and
		// pairs with MOSI_AUTH_TOKEN.
		return settings.getLong(MOSI_AUTH_TOKEN_EXPIRE_TIME, 0);
	}
	
	public static void setAuthToken(String token) {
		editor.putString(CS_AUTH_TOKEN, token);
		editor.commit();
	}
	
	public static void setAuthTokenExpireTime(long expireTime) {
		editor.putLong(CS_AUTH_TOKEN_EXPIRE_TIME, expireTime);
		editor.commit();
	}

	public static void setMosiAuthTokenExpireTime(long expireTime) {
		editor.putLong(MOSI_AUTH_TOKEN_EXPIRE_TIME, expireTime);
		editor.commit();
	}

	public static int getLastZoomLevel() {
		// The fallback comes from ZoomLevelManager on every call, so before any zoom is saved the
		// result tracks whatever that method returns.
		return settings.getInt(LAST_ZOOM_LEVEL, ZoomLevelManager.getInitialZoomLevel());
	}
	
	public static void setLastZoomLevel(int zoom) {
		editor.putInt(LAST_ZOOM_LEVEL, zoom);
		editor.commit();
	}
	
	public static boolean getTrafficTilesDebugging() {
		return settings.getBoolean(TRAFFIC_TILES_DEBUG, false);
	}

	public static boolean getTrafficTileComparativeModeEnabled() {
		return settings.getBoolean(TRAFFIC_TILES_COMPARATIVE_MODE, false);
	}
	
	public static void setTrafficTileComparativeModeEnabled( boolean enable) {
		editor.putBoolean(TRAFFIC_TILES_COMPARATIVE_MODE, enable);
		editor.commit();
	}
	
	public static long getFirstLaunchTimeStamp() {
		// Returns -1 when no timestamp was saved; the launch timestamp is separate from the
		// FIRST_EVER_LAUNCH boolean, and one is not updated when the other is written.
		return settings.getLong(FIRST_EVER_LAUNCH_TIMESTAMP, -1);
	}
	
	public static void setFirstLaunchTimeStamp( long timestamp) {
		editor.putLong(FIRST_EVER_LAUNCH_TIMESTAMP, timestamp);
		editor.commit();
	}
	
	public static long getlastCommunitySenseRequestTimeStamp() {
		// Returns -1 until setlastCommunitySenseRequestTimeStamp has stored a value.
		return settings.getLong( LAST_COMMUNTY_SENSE_TIMESTAMP, -1);
	}
	
	public static void setlastCommunitySenseRequestTimeStamp( long timestamp) {
		editor.putLong(LAST_COMMUNTY_SENSE_TIMESTAMP, timestamp);
		editor.commit();
	}
	
	public static String getMOSIAuthToken() {
		return settings.getString(MOSI_AUTH_TOKEN, null);
	}

	public static void setMOSIAuthToken(String token) {
		editor.putString(MOSI_AUTH_TOKEN, token);
		editor.commit();
	}	
	
	public static void setLastRegisteredPushToken(String pushToken) {
		UserPreferences.editor.putString(LAST_REGISTERED_PUSH_TOKEN, pushToken);
		editor.commit();
	}
	
	public static String getLastRegisteredPushToken() {
		return UserPreferences.settings.getString(LAST_REGISTERED_PUSH_TOKEN, null);
	}
	
	public static boolean isPreTripNotificationsEnabled() {
		return settings.getBoolean(ENABLE_NOTIFICATIONS_FLAG, true);
	}
	
	public static boolean isOutOfTownModeEnabled() {
		return settings.getBoolean(ENABLE_OUT_OF_TOWN_FLAG, false);
	}
	
	public static void setOutOfTownModeEnabled(boolean enable) {
		editor.putBoolean(ENABLE_OUT_OF_TOWN_FLAG, enable);
		editor.commit();
	}

	public static void setPreTripNotificationsEnabled(boolean enable) {
		editor.putBoolean(ENABLE_NOTIFICATIONS_FLAG, enable);
		editor.commit();
	}
	
	public static String getLandingPage(){
		// The default is a fully qualified activity class name, so a saved value is expected in
		// the same form.
		return settings.getString(LANDING_PAGE, "com.jalteren.lib.activity.TrafficNewsActivity");
	}

	public static void setLandingPage(String page){
		editor.putString(LANDING_PAGE, page);
		editor.commit();
	}
	
	public static void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		// Listeners see changes from every setter here, since each one ends in a commit.
		settings.registerOnSharedPreferenceChangeListener(listener);
	}
	
	public static void unRegisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		// Pass the same listener instance that was registered; a different object leaves the
		// original registration in place.
		settings.unregisterOnSharedPreferenceChangeListener(listener);
	}
	
	public static boolean hasPlaces() {
		return settings.getBoolean(HAS_PLACES, false);
	}

	public static void setHasPlaces(boolean hasPlaces) {
		editor.putBoolean(HAS_PLACES, hasPlaces);
		editor.commit();
	}
	
	public static boolean hasDepartureAlerts() {
		return settings.getBoolean(HAS_DEPARTURE_ALERTS, false);
	}
	
	public static void setHasDepartureAlerts(boolean hasDepartureTimes) {
		editor.putBoolean(HAS_DEPARTURE_ALERTS, hasDepartureTimes);
		editor.commit();
	}
	
	public static boolean isRegistrationCompleted() {
		return settings.getBoolean(REGISTRATION_COMPLETED, false);
	}

	public static void setRegistrationCompleted(boolean registrationCompleted) {
		editor.putBoolean(REGISTRATION_COMPLETED, registrationCompleted);
		editor.commit();
	}

	public static final String getSerializedAnnouncementIdCache(){
		// The cache is stored as one opaque string and returned as is; null means nothing was
		// saved, and parsing it is left to the caller.
		return settings.getString(DISPLAYED_ANNOUNCEMENT_ID_CACHE, null);
	}
	
	public static final void setSerializedAnnouncementIdCache(String serizaliedValue){
		editor.putString(DISPLAYED_ANNOUNCEMENT_ID_CACHE, serizaliedValue);
		editor.commit();		
	}	

}
