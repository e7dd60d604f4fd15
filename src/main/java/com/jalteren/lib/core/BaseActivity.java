/*
 * A base screen that sets up shared services when it is created, relaunches the app on first
 * launch, and starts and stops its listeners in matching lifecycle pairs. onCreate loads
 * preferences and location through IBaseInterface.BaseServices, then asks for IVR and app config
 * when needed. The pre-trip broadcast receiver is live only between onStart and onStop.
 * Announcement display, head-unit lock-out and location tracking run only between onResume and
 * onPause. It also checks whether Google Play services is available and, if not, shows the
 * library's error dialog in a fragment.
 */
package com.jalteren.lib.core;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.announcements.AnnouncementCollection;
import com.jalteren.lib.announcements.AnnouncementManager;
import com.jalteren.lib.announcements.AnnouncementPresenter;
import com.jalteren.lib.appconfig.AppConfigManager;
import com.jalteren.lib.authentication.JalterenAuthenticator;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.ivr.IVRConfigManager;
import com.jalteren.lib.route.custom.CustomRouteNotificationPopup;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsActivity;
import com.jalteren.lib.view.popupwindow.QuitDialog;

public class BaseActivity extends AnalyticsActivity implements
        IBaseInterface,
        CustomRouteNotificationPopup.IDepartureAlertClickListener {

    /**
     * onCreate reads this flag to skip the IVR config request, the app config refresh and the
     * first-launch relaunch, so a subclass must set it before super.onCreate runs.
     */
    protected boolean isSplash = false;
    protected AnnouncementPresenter announcementPresenter;

    /**
     * Holds the dialog shown by onBackPressed so that onPause can dismiss it if it is still
     * showing.
     */
    QuitDialog currentQuitDialog = null;

    // Define a request code to send to Google Play services This code is
    // returned in Activity.onActivityResult
    protected final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    /**
     * Receives pre-trip alert broadcasts and shows the custom route summary.
     */
    BroadcastReceiver PreTripNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // showCustomRouteSummary reads extras from the intent, so a null intent is ignored.
            if (intent != null) {
                showCustomRouteSummary(intent);
            }
        }
    };

    protected HeadUnitActivityMonitor huActivityMonitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        JalterenDebug.setCacheDirPath(getCacheDir());

        super.onCreate(savedInstanceState);

        // Setup UserPreferences, App version, & LocationService
        IBaseInterface.BaseServices.create(this);
        // Created here, after BaseServices.create, because onResume and onPause call it on every
        // cycle.
        huActivityMonitor = new HeadUnitActivityMonitor(this);

        // hasLocation may already be true from the stored location that BaseServices.create
        // loaded, so the request can use that location before any live fix arrives.
        if(!isSplash &&
            Globals.IVR_PHONE == null &&
            Globals.hasLocation == true){

            IVRConfigManager.requestIVRConfig(Globals.getCurrentLocation());
        }

        if(!isSplash &&
            AppConfigManager.isExpired()){

            AppConfigManager.requestAppConfig();
        }

        // On the first launch, restart the app completely
        if(!isSplash && UserPreferences.isFirstLaunch()){

            // finish() does not end onCreate early, so the network update and presenter setup
            // below still run on the instance being closed.
            Context context = getApplicationContext();
            Intent startActivity = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());
            // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application
            // context, not from an activity.
            startActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(startActivity);
            finish();
        }

        Utility.updateNetworkStatus(this);

        // onResume passes announcements to this presenter and onPause cancels it, so it must exist
        // before the first resume.
        announcementPresenter = new AnnouncementPresenter(this);

    }

    @Override
    protected void onStart() {
        super.onStart();

        JalterenAuthenticator.getInstance().start();

    	//Handler for pre-trip alert notification broadcasts
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(PreTripNotificationReceiver, new IntentFilter("jalteren_pre_trip_notification"));
    }

    @Override
	protected void onStop() {
		super.onStop();

        JalterenDebug.LogBatteryLevel(this.getApplicationContext());

		// This undoes the registration made in onStart, so pre-trip popups appear only while the
		// activity is started.
		LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(PreTripNotificationReceiver);
	}

	protected void onResume() {
		super.onResume();

        // Restarts location tracking; onPause stops it again, so only the resumed activity drives
        // updates.
        IBaseInterface.BaseServices.resume(this);
        
        // Registers for head-unit changes and launches the lock-out screen at once if a head unit
        // is already connected.
        huActivityMonitor.onResume();

        // The listener is replaced on each resume, so new announcements always go to the presenter
        // of the activity now in front.
        AnnouncementManager.getInstance().setListener(new AnnouncementManager.Callbacks(){
            @Override
            public void onNewAnnouncementsReceived(AnnouncementCollection announcements) {
                announcementPresenter.displayAll(announcements);
            }
        });

	}

    @Override
    protected void onPause() {
        super.onPause();

        IBaseInterface.BaseServices.pause(this);

        huActivityMonitor.onPause();

        // Clearing the listener stops announcements from reaching a paused activity.
        AnnouncementManager.getInstance().setListener(null);
        announcementPresenter.cancel();

        if(currentQuitDialog != null){
            if(currentQuitDialog.isShowing()){
                currentQuitDialog.dismiss();
            }
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The custom route popup is one shared instance, so destroying any BaseActivity dismisses
		// it.
		DialogHelper.dismissDialog();

		CustomRouteNotificationPopup popup = CustomRouteNotificationPopup
				.getInstance();

		popup.dismiss();

        if(JalterenDebug.isFileLoggingEnabled()){

            JalterenDebug.stopFileLogging();
        }
	}

	@Override
	public LocationService getLocationService() {
		// Returns the one LocationService shared by every activity; it is null until
		// BaseServices.create has run.
		return IBaseInterface.BaseServices.getLocationService();
	}

	/**
	 * Empty handlers for the popup's click callbacks; subclasses override them to react.
	 */
	@Override
	public void onViewRoute() {
	}

	@Override
	public void onViewDismiss() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		CustomRouteNotificationPopup popup = CustomRouteNotificationPopup
				.getInstance();

		// Only a visible popup is laid out again for the new configuration.
		if (popup != null && popup.isShowing()) {
			popup.updateLayout();
		}
	}
	
	/**
	 * Calls exactly one hook: onGoogleServiceConnected on SUCCESS, or onGoogleServiceError with
	 * the result code otherwise. The boolean tells the caller which hook ran.
	 */
	public boolean isServicesConnected() {

		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		if (resultCode == ConnectionResult.SUCCESS) {
			// Continue
			onGoogleServiceConnected();
			return true;
		} else {
			onGoogleServiceError(resultCode);
			return false;
		}
	}

	/**
	 * Empty by default; subclasses override it to continue once services are known to be
	 * available.
	 */
	public void onGoogleServiceConnected() {}

	public void onGoogleServiceError(int resultCode) {
		// The request code is returned in onActivityResult if the user follows the dialog's
		// resolution.
		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
                resultCode,
                this,
                CONNECTION_FAILURE_RESOLUTION_REQUEST);
		
		// getErrorDialog can return null, for example when the error has no resolution; in that
		// case nothing is shown.
		if (errorDialog != null) {
			// Create a new DialogFragment in which to show the error dialog
			ErrorDialogFragment errorFragment = new ErrorDialogFragment();

			// Set the dialog in the DialogFragment
			errorFragment.setDialog(errorDialog);

			// Show the error dialog in the DialogFragment
			errorFragment.show(getSupportFragmentManager(), "Location Updates");
		}
	}
	
    /**
     * Define a DialogFragment to display the error dialog generated in
     * onGoogleServiceError.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        // Holds the error dialog
        private Dialog mDialog = null;

        /**
         * Default constructor. Sets the dialog field to null
         */
        public ErrorDialogFragment() {
            super();
            this.mDialog = null;
        }

        /**
         * Set the dialog to display
         *
         * @param dialog An error dialog
         */
        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }

        /*
        * This method must return a Dialog to the DialogFragment.
        */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return mDialog;
        }
    }
    
	private void showCustomRouteSummary(Intent newIntent) {
		// The popup appears only when the boolean extra is true. If the other extras are missing,
		// routeId is null, alertId is -1 and timeStamp is 0. This activity is passed both as the
		// context and as the click listener.
		boolean showTripAlert = newIntent.getBooleanExtra("jalteren_pre_trip_notification", false);
		if (showTripAlert == true) {
			String routeId = newIntent.getStringExtra("jalteren_pre_trip_notification_route_id");
			int alertId = newIntent.getIntExtra("jalteren_pre_trip_notification_alert_id", -1);
			long timeStamp = newIntent.getLongExtra("jalteren_pre_trip_notification_time_stamp", 0);
			CustomRouteNotificationPopup.getInstance().showPopUp(this, this, alertId, routeId, true, timeStamp);
		}
	}

    //Show a quit dialog when back is pressed on the task root
    @Override
    public void onBackPressed() {
        // On the task root, back opens a quit dialog instead of closing the activity, and the
        // dialog is kept so onPause can dismiss it.
        if(isTaskRoot() == true){
            currentQuitDialog = new QuitDialog(this);
            currentQuitDialog.showPopUp();
        } else {
            super.onBackPressed();
        }
    }
}
