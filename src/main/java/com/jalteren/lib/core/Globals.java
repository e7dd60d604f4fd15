/*
 * Process-wide static state read and written from any class: location, map view, network and test
 * flags, app config, and the last search results. None of it is synchronized. The latitude and
 * longitude setters keep each double value and its integer microdegree copy in step.
 * getCurrentLocation falls back to the stored known location when no live fix has been recorded.
 */
package com.jalteren.lib.core;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.appconfig.AppConfig;
import com.jalteren.lib.ivr.IvrPhone;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.search.BusinessSearchResult;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Globals {

    /**
     * Stays null until set elsewhere; while it is null, BaseActivity.onCreate requests the IVR
     * config.
     */
    public static IvrPhone IVR_PHONE = null;
    public static boolean sHasLockedOut = false;
    public static boolean areLocationServicesEnabled = false;
    /**
     * Set true by getCurrentLocation's fallback, by BaseServices.create and by LocationService
     * when it has a location; LocationService sets it false when its location is null.
     */
    public static boolean hasLocation = false;
    public static boolean isNetworkAvailable = true;
    public static boolean testMode = false;
    public static String testJsonURL = null;

    /**
     * Starts as a default instance, so readers never see null before a config arrives.
     */
    public static AppConfig appConfig = new AppConfig();
    public static boolean airplaneDialogShown = false;
    public static long selectedForecastTime = 0;
    private static double currentLatitude;
    private static double currentLongitude;
    /**
     * Integer microdegrees taken from the double value, the form GeoPoint takes.
     */
    private static int currentLatitudeInt;
    private static int currentLongitudeInt;
    private static GeoPoint mapCenter;
    private static float mainMapZoomLevel;
    private static boolean isMainMapFollowMeEnabled;
    private static MapItem mapIncidentItem = null;
    public static String currentRegion = "";
    // Yelp Business Search Globals
    public static BusinessSearchResult sSelectedYelpBusiness;
    /**
     * LinkedHashMap keeps insertion order, so results iterate in the order they were added.
     */
    public static Map<String, BusinessSearchResult> sLastSearchResults = new LinkedHashMap<String, BusinessSearchResult>();
    public static String sLastSearchTerm = "";

    public static final void setMapCenter(GeoPoint geopoint) {
        mapCenter = geopoint;
    }

    public static final GeoPoint getMapCenter() {
        return mapCenter;
    }

    public static final void setMainMapZoomLevel(float zoomLevel) {
        mainMapZoomLevel = zoomLevel;
    }

    public static final float getMainMapZoomLevel() {
        return mainMapZoomLevel;
    }

    public static final void setCurrentLatitude(double latitude) {
    	
        currentLatitude = latitude;
        // Multiplying by 1E6 and casting truncates toward zero: -122.5 becomes -122500000, and any
        // fraction smaller than a microdegree is dropped.
        currentLatitudeInt = (int) (currentLatitude * 1E6);
    }

    public static final void setMainMapFollowMeEnabled(boolean isEnabled) {
    	
        isMainMapFollowMeEnabled = isEnabled;
    }

    public static final boolean isMainMapFollowMeEnabled() {
    	
        return isMainMapFollowMeEnabled;
    }

    public static final void setCurrentLongitude(double longitude) {
    	
        currentLongitude = longitude;
        currentLongitudeInt = (int) (currentLongitude * 1E6);
    }

    public static final double getCurrentLatitude() {
    	
        return currentLatitude;
    }

    public static final double getCurrentLongitude() {
    	
        return currentLongitude;
    }

    public static final int getCurrentLatitudeInt() {
    	
        return currentLatitudeInt;
    }

    public static final int getCurrentLongitudeInt() {
    	
        return currentLongitudeInt;
    }

    public static final GeoPoint getCurrentLocation() {
    	
        // Index 0 of the stored array is latitude and index 1 is longitude. hasLocation is then
        // set true whatever values were stored.
        if (hasLocation == false) {

            double[] knownLocation = UserPreferences.getKnownLocation();

            Globals.setCurrentLatitude(knownLocation[0]);
            Globals.setCurrentLongitude(knownLocation[1]);

            Globals.hasLocation = true;
        }

        // Each call builds a new GeoPoint from the integer copies.
        return new GeoPoint(currentLatitudeInt, currentLongitudeInt);
    }

    /**
     * Sets the URL and switches test mode on together.
     */
    public static void setTestMode(String jsonURL) {
    	
        testJsonURL = jsonURL;
        testMode = true;
    }

    public static MapItem getMapIncidentItem() {
    	
        return mapIncidentItem;
    }

    public static void setMapIncidentItem(MapItem mapItem) {
    	
        mapIncidentItem = mapItem;
    }
}
