package com.jalteren.lib.core;

import android.app.ListActivity;
import android.os.Bundle;

import com.apptentive.android.sdk.Apptentive;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.api.AndroidUtils;

public class BaseListActivity extends ListActivity implements IBaseInterface {

    private HeadUnitActivityMonitor huActivityMonitor;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Orientation is set before super.onCreate, ahead of the rest of creation.
		AndroidUtils.setOrientationMode(this);

        super.onCreate(savedInstanceState);

        // Setup UserPreferences, App version, & LocationService
        IBaseInterface.BaseServices.create(this);
        huActivityMonitor = new HeadUnitActivityMonitor(this);
	}
	
	@Override
	protected void onStart() {

		super.onStart();
		// The analytics session opened here is closed in onStop, before super.onStop runs.
		AnalyticsAssistant.startSession(this);
		Apptentive.onStart(this);
	}

	protected void onResume() {
		super.onResume();

        // Requires BaseServices.create, called in onCreate, to have built the shared
        // LocationService.
        IBaseInterface.BaseServices.resume(this);
        
        // activity monitor will lock if headunit is connected 
        huActivityMonitor.onResume();
	}

	protected void onPause() {
		super.onPause();

        IBaseInterface.BaseServices.pause(this);
        
        // activity monitor stops listening for headunit connection changes
        huActivityMonitor.onPause();
	}

	protected void onStop() {
		
		AnalyticsAssistant.stopSession(this);
		Apptentive.onStop(this);
		super.onStop();
	}

	@Override
	public LocationService getLocationService() {

		return IBaseInterface.BaseServices.getLocationService();
	}

	@Override
	protected void onDestroy() {

		// Unlike BaseActivity, this class registers no pre-trip receiver or announcement listener,
		// so it has nothing else to release here.
		DialogHelper.dismissDialog();

		// Tell lib to flush events in case the lib hasn't sent
		// the events to the service by now.
		AnalyticsAssistant.flushEvents();
		
		super.onDestroy();
	}
}
