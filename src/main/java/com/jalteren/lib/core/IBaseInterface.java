/*
 * A contract for activities that expose the shared LocationService. BaseServices holds that
 * service in a static field. The first call to create builds it and seeds Globals from the stored
 * location. Later calls only reload preferences and the app version. resume and pause start and
 * stop both that service and GeolocationController tracking, so create must run before either one
 * is called.
 */
package com.jalteren.lib.core;

import android.app.Activity;
import android.content.Context;

import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.sdk.GeolocationController;

public interface IBaseInterface {

	public LocationService getLocationService();

    public static class BaseServices {

        public static final String TAG = "BaseServices";
        private static LocationService sLocationService = null;

        public static void create(Context context) {
        	
        	// Initialize user preferences
            UserPreferences.load(context);
            // Preferences are loaded first because this call and hasKnownLocation both depend on
            // them.
            UserPreferences.setAppVersion(CsRequest.getApplicationVersion(context));

            // Only the first create call in the process builds the service and seeds Globals;
            // later activities reuse it.
            if (sLocationService == null) {
            	
            	sLocationService = new LocationService(context);
            	
                // Check for previously known location
                if (UserPreferences.hasKnownLocation()) {
                	
                	JalterenDebug.LogD("UserPreferences.hasKnownLocation() is true");
                	
                    double[] location = UserPreferences.getKnownLocation();
                    Globals.setCurrentLatitude(location[0]);
                    Globals.setCurrentLongitude(location[1]);

                    Globals.hasLocation = true;
                }
            }
        }
        
        public static void resume(Activity activity) {

            // Throws a NullPointerException if create has not run yet, because sLocationService is
            // still null.
            sLocationService.resume();
            
            GeolocationController.getInstance().startLocationTracking();
        }

        public static void pause(Activity activity) {
            
        	sLocationService.pause();

            GeolocationController.getInstance().stopLocationTracking();
        }
        
        public static LocationService getLocationService() {
            return sLocationService;
        }
    }
}
