package com.jalteren.lib.core;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.jalteren.lib.JalterenApplication;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.util.ZoomLevelManager;
import com.jalteren.lib.util.api.AndroidUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Handles the location updates using Google Play Services.
 * <br>
 * <p>
 * The interval of location updates depends on {@link #priority}, which is set
 * with {@link #setPriority(int)}. {@link #priority} is defined with one of these
 * fields:
 * <p/>
 * <ul>
 * <li>{@link LocationRequest#PRIORITY_HIGH_ACCURACY}: provides the precise
 * location. This setting is most likely to cause significant battery drain.</li>
 * <li>{@link LocationRequest#PRIORITY_BALANCED_POWER_ACCURACY}: provides city
 * level accuracy. This setting is less likely to cause significant battery
 * drain and represents a good trade-off setting. This is the default state.</li>
 * </ul>
 */
public class LocationService implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

    // parameters for different accuracy
    private final static long HIGH_ACCURACY_UPDATE_TIME_MS = 1500;
    /**
     * High accuracy asks for a fix every 1500 ms and accepts them no more often than every 750 ms.
     * Balanced mode uses 5000 ms and 1000 ms.
     */
    private final static long HIGH_ACCURACY_PROCESS_TIME_MS = 750;
    private final static long LOW_ACCURACY_UPDATE_TIME_MS = 5000;
    private final static long LOW_ACCURACY_PROCESS_TIME_MS = 1000;
    /**
     * 3 * 60 * 1000 = 180000 ms.
     */
    private final static int STALENESS_THRESHOLD_MS = 3 * 60 * 1000; // 3 minutes

	
	private LocationClient locationClient;
	/**
	 * Static, so every instance shares it, and it outlives any single service.
	 */
	private static Location currentLocation;
    private boolean isActive = false;
	private int priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
    private ArrayList<LocationListener> locationListeners = new ArrayList<LocationListener>();
	private LocationRequest locationRequest;

    /**
     * Static and set only by enableMockLocationProvider. It must be set before construction to
     * stop the client connecting.
     */
    private static boolean isLocationSimulated = false;
    private static IMockLocationProvider mockLocationProvider;
    
    /**
     * Interface that if implemented and passed to
     * {@link LocationService#enableMockLocationProvider(IMockLocationProvider)}
     * will set the current location of the user. This is useful for test
     * scenarios.
     * 
     */

    public interface IMockLocationProvider {
    	
        /**
         * This method should load the list of locations that a user is
         * traveling along. The way you load these location points is up to you
         * (how you parse your list of points).
         * 
         * @param context
         *            Context.
         * @param locationService
         *            The location service.
         * @throws IOException
         */
        public void initialize(Context context, LocationService locationService) throws IOException;

        /**
         * This method should return the current location. Using the data given
         * by the {@link #initialize(Context, LocationService)} method, you must
         * be able to return the different points in the list. Where the first
         * call to this list return the first point; a second call will return
         * the second point, etc. If all points are returned, an empty location
         * should be returned.
         * 
         * @return The current location from the list loaded by
         *         {@link #initialize(Context, LocationService)}.
         */
        public Location getCurrentLocation();

        /**
         * This method should return the current test region. Will be used to get the events/cams/etc for region
         * @return (ex:"seattle_wa")
         */
        public String getCurrentTestRegion();

        public void setIvrDialog(Dialog dialog);

        public void setApprovedPoints(Location currentLocation);

        public void setReportHttpRequest(CsRequest reportHttpRequest);

        public CsRequest getReportHttpRequest();
    }

    /**
     * Construct the LocationService.
     * 
     * @param context
     *            Context.
     */
    public LocationService(Context context) {
    	
        // Callers must pass a non-null context. With null, locationRequest and locationClient stay
        // null, and later calls such as pause() dereference them.
        if (null != context) {

            //Setup location requests and client
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY); // default
            locationRequest.setInterval(LOW_ACCURACY_UPDATE_TIME_MS);
            locationRequest.setFastestInterval(LOW_ACCURACY_PROCESS_TIME_MS);

            locationClient = new LocationClient(context.getApplicationContext(), this, this);

            if (!isLocationSimulated) {
                locationClient.connect();
            }
        }
    }

    /**
     * Add a LocationListener that will be notified when a location update is
     * available.
     * 
     * @param locationListener
     *            LocationListner to add.
     */
    public void addLocationListener(LocationListener locationListener) {
    	
        // Duplicates are ignored. A new listener gets the cached location immediately, on the
        // caller's thread.
        if (!locationListeners.contains(locationListener)) {
            locationListeners.add(locationListener);
        }
        
        //Notify of last known location
        if( currentLocation != null ){
            locationListener.onLocationChanged(currentLocation);
        }
    }

    /**
     * Remove a LocationListner.
     * 
     * @param locationListener
     *            LocationListener to remove.
     */
    public void removeLocationListener(LocationListener locationListener) {
    	
        locationListeners.remove(locationListener);
    }

    /**
     * Pause the location service. This will be called in
     * {@link BaseActivity#onPause()}.
     */
    public synchronized void pause() {
    	
    	JalterenDebug.LogD("pause location service");

    	// Cleared before disconnecting, so a connection that completes later does not request
    	// updates.
    	isActive = false;

        // Updates can be removed only while the client is connected.
        if ( locationClient.isConnected()) {
            locationClient.removeLocationUpdates(this);
        }

        locationClient.disconnect();
    }

    /**
     * Set the priority in {@link LocationRequest}. The default priority is
     * {@link LocationRequest#PRIORITY_BALANCED_POWER_ACCURACY}.
     * 
     * @param priority
     *            to set. Example: LocationRequest.PRIORITY_HIGH_ACCURACY;
     */
    public void setPriority(int priority) {
    	
        this.priority = priority;

        // Any priority other than HIGH_ACCURACY gets the balanced intervals.
        if (this.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            locationRequest.setInterval(HIGH_ACCURACY_UPDATE_TIME_MS);
            locationRequest.setFastestInterval(HIGH_ACCURACY_PROCESS_TIME_MS);
        } else {
            locationRequest.setInterval(LOW_ACCURACY_UPDATE_TIME_MS);
            locationRequest.setFastestInterval(LOW_ACCURACY_PROCESS_TIME_MS);
        }

        // Updates are requested only in onConnected, so a reconnect is needed to apply the new
        // intervals. In simulated mode, resume returns before reconnecting.
        if (locationClient.isConnected() || locationClient.isConnecting()) {
            pause();
            resume();
        }
    }

    /**
     * Resume the location service. This will be called in
     * {@link BaseActivity#onResume()}.
     */
    public synchronized void resume() {
    	
    	JalterenDebug.LogD("resuming location service");

    	isActive = true;

        if (isLocationSimulated) {
            return;
        }

        // Avoids a second connect. Provider status is rechecked only when a new connection starts.
        if (locationClient.isConnected() == false
                && locationClient.isConnecting() == false) {
            locationClient.connect();

            verifyProviders();
        }
    }
    
    /**
     * Retrieve the current known user location.
     * 
     * @return Location of the user.
     */
    public Location getCurrentLocation() {
    	
        return currentLocation;
    }

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void onDisconnected() {
	}

    /**
     * Callback from Google library.
     */
	@Override
	public synchronized void onConnected(Bundle dataBundle) {

		// Only an active service requests updates, since a connection can finish after pause.
		if(isActive){
			try{
				Location lastLocation = locationClient.getLastLocation();
	            updateCurrentLocation(lastLocation);
	            
	            // The priority is applied to the request here, on every connect, rather than in
	            // setPriority.
	            locationRequest.setPriority(priority);
	            locationClient.requestLocationUpdates(locationRequest, this);
	        }catch (IllegalStateException e){
	        	//run if problem requesting updates
	        }
		}
	}

    /**
     * Stores the given location as the current one, unless it is null and the
     * current location is still fresh, then updates the global values.
     *
     * @param location a Location instance
     */
    private void updateCurrentLocation(Location location) {
        // A null reading replaces the cached one only once that is stale. For example, a fix 2
        // minutes old is kept, but at 4 minutes old it becomes null and hasLocation turns false.
        if (location != null || isLocationStale(currentLocation)) {

            currentLocation = location;
        }
        
        // update global properties
        updateLocationGlobals();
    }

    /**
     * To check whether a location reading is stale by checking the time
     * elapsed since it occurred against a predefined threshold.
     * 
     * @param newLocation
     *            a Location object.
     * @return true if the location is null or the staleness threshold is
     *         exceeded, and false otherwise.
     */
    private boolean isLocationStale(Location newLocation) {
        // abs also treats fixes timestamped more than 180000 ms in the future as stale.
        return newLocation == null || Math.abs(newLocation.getTime() - System.currentTimeMillis()) > STALENESS_THRESHOLD_MS;
    }

    // Part of LocationListener interface
    //Google Services Library location callbacks. Class uses onConnected to request location updates
    
	@Override
	public void onLocationChanged(Location location) {
		
		updateCurrentLocation(location);
		
		// Null readings are not forwarded to listeners.
		if (location != null) {
			
            // Iterates over a copy so listeners can add or remove themselves during the callback
            // without a ConcurrentModificationException.
            for (LocationListener listener : (ArrayList<LocationListener>) locationListeners.clone()) {
                listener.onLocationChanged(location);
			}
		}
	}
	
	/**
	 * Updates global values with those from current location when it changes.
	 */
	private void updateLocationGlobals(){
		
		if(currentLocation != null){
			Globals.setCurrentLatitude(currentLocation.getLatitude());
			Globals.setCurrentLongitude(currentLocation.getLongitude());
			
			Globals.hasLocation = true;
			// Each fix is persisted, and it is later used by IBaseInterface.BaseServices.create
			// and Globals.getCurrentLocation.
			UserPreferences.setKnownLocation(currentLocation);
			ZoomLevelManager.setInitialZoomLevel(11);
		}
		else{
			
			Globals.hasLocation = false;	
		}
	}
	
	private void verifyProviders(){
		Context context = JalterenApplication.getAppContext();
		boolean airplaneModeOn = AndroidUtils.isAirplaneModeOn(context);
		// Location counts as enabled only when some provider is allowed and airplane mode is off.
		if(areProvidersEnabled() && !airplaneModeOn){
			Globals.areLocationServicesEnabled = true;
		}else{
			Globals.areLocationServicesEnabled = false;
		}
	}

	private boolean areProvidersEnabled(){
		Context context = JalterenApplication.getAppContext();
	    String providers_allowed =
		Settings.Secure.getString(context.getContentResolver(), 
		Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	    // The setting lists the allowed providers, and an empty value means none.
	    return (providers_allowed != null && !providers_allowed.equals(""));
	}

    /**
     * Enable simulated location before location service is started.
     * 
     * @param mockLocationProvider
     *            the user implemented IMockLocationProvider.
     */
    public static void enableMockLocationProvider(IMockLocationProvider mockLocationProvider) {
    	
        isLocationSimulated = true;
        LocationService.mockLocationProvider = mockLocationProvider;
    }

    /**
     * True if simulated location is enabled, otherwise false.
     * 
     * @return boolean. True if enabled; otherwise false.
     */
    public static boolean isLocationSimulated() {
    	
        return isLocationSimulated;
    }

    /**
     * Get the Mock Location Provider if enabled by
     * {@link #enableMockLocationProvider(IMockLocationProvider)}.
     * 
     * @return null if the service wasn't started in simulated location mode,
     *         otherwise returns the user provided {@link IMockLocationProvider}
     *         .
     */
    public static IMockLocationProvider getMockLocationProvider() {
    	
        return mockLocationProvider;
    }

    /**
     * Simulates a location by loading in a list of lat/lngs. Initializes the
     * Mock Location Provider set by
     * {@link #enableMockLocationProvider(IMockLocationProvider)}. The location
     * is returned from the provider in
     * {@link IMockLocationProvider#getCurrentLocation()}.
     * 
     * @param context
     *            Context.
     */
    public void simulateLocation(Context context) {

        // Initialize the list
        try {
            // Requires enableMockLocationProvider first. The location set here bypasses
            // updateLocationGlobals, so Globals are not updated and listeners are not notified. On
            // IOException the cached location is left as it was.
            mockLocationProvider.initialize(context, this);
            // Set the current location
            currentLocation = mockLocationProvider.getCurrentLocation();
        } catch (IOException e) {
            // Handle exception
            e.printStackTrace();
        }
    }

}
