/*
 * Splash screen that decides when the app may move on to the landing page. In onResume, once
 * services are connected, it either waits one second when a valid connected-services auth token is
 * stored, or fetches a token in a background task. Before that fetch, it first waits for a
 * location fix when location services are disabled and no location is known, and a 15 second timer
 * bounds that wait, then shows a dialog pointing to location or airplane mode settings. A good
 * token leads, one second later, to onSplashFinished, which records first launch, starts the alert
 * service and finishes; a failed fetch shows a retry or quit dialog.
 */
package com.jalteren.traffic;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.apsalar.sdk.Apsalar;
import com.google.android.gms.location.LocationListener;
import com.jalteren.build.Build;
import com.jalteren.lib.BasePreferences;
import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.announcements.AnnouncementManager;
import com.jalteren.lib.authentication.JalterenAuthenticator;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.core.BaseActivity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.core.IBaseInterface;
import com.jalteren.lib.core.LocationService;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.mapitems.incidents.local.LocalIncidentsManager;
import com.jalteren.lib.push.UrbanAirShipHelper;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.util.api.AndroidUtils;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrafficSplashActivity extends BaseActivity implements
        LocationListener {

    /**
     * Delay in milliseconds, 15 * 1000 = 15000, before waitForLocation gives up and shows the
     * location services dialog.
     */
    private final int LOCATION_WAIT_DELAY = 15 * 1000; // 15 seconds
    /**
     * Set by waitForLocation, which schedules only while it is null; the timeout callback and
     * onDestroy set it back to null.
     */
    private Timer locationWaitTimer = null;
    /**
     * Created with the activity on the main thread, so splashScreenDelayer runs on the UI thread;
     * onDestroy removes it from this handler.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstance) {
        isSplash = true;
        startAnalyticsTracking();
        JalterenAuthenticator.getInstance().start();

        super.onCreate(savedInstance);
        BasePreferences.load(getApplicationContext());
        Apsalar.startSession(getApplicationContext(), "YOUR_APSALAR_API_KEY",
                "YOUR_APSALAR_SECRET");
        setContentView(R.layout.content_splash_activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        // When not connected, only the announcement check below runs; onActivityResult with
        // request code 9000 repeats this decision.
        if (isServicesConnected()) {
            // A stored, unexpired token skips the network fetch and only waits the one second
            // splash delay.
            if (CsDataStore.getInstance().hasAuthToken() && !CsDataStore.getInstance().isAuthTokenExpired()) {
                mHandler.postDelayed(splashScreenDelayer, 1000);
            } else {
                // When this returns false, this activity has been added as a location listener, so
                // either a fix in onLocationChanged or the timer from waitForLocation moves the
                // flow on.
                if (isLocationAvailable()) {
                    new AuthTokenAsyncTask().execute();
                } else {
                    waitForLocation();
                }
            }

            performLocalIncidentsCleanupAsync();
        }

        // Runs on every resume, whether or not services are connected, with the listener cleared
        // first.
        AnnouncementManager.getInstance().setListener(null);
        AnnouncementManager.getInstance().checkAnnouncementsAsync();
    }

    private final void performLocalIncidentsCleanupAsync() {
        // A new single-thread executor on each call; shutdown right after execute still lets the
        // queued cleanup run and then releases the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LocalIncidentsManager incidentsManager = new LocalIncidentsManager(getApplicationContext());
                try {
                    incidentsManager.cleanupExpired();
                } catch (Exception e) {
                    // Failures while cleaning up expired incidents are ignored
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Run on the UI thread by splashScreenDelayer. With Build.ALWAYS_PREMIUM and an expired
     * timebomb it shows a dialog that finishes on click and stops here; otherwise it records
     * launch state, opens the landing page, starts the alert service and finishes.
     */
    protected void onSplashFinished() {
        AnalyticsAssistant.reportEvent(AnalyticsEvent.APP_LOADED);

        if (Build.ALWAYS_PREMIUM) {
            if (JalterenDebug.hasTimebombExpired()) {
                AnalyticsAssistant.reportEvent(AnalyticsEvent.APP_BETA_EXPIRED);
                DialogHelper.showDialog(this, 3,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                return;
            }
        }

        // Set the timestamp of first launch if this is the user's first launch
        // before we set launched to true
        if (UserPreferences.isFirstLaunch()) {
            UserPreferences.setFirstLaunchTimeStamp(Calendar.getInstance()
                    .getTimeInMillis());
        }

        UrbanAirShipHelper.buildTags(this);
        UserPreferences.setHasLaunched();

        // Without window focus no landing page is opened, but the alert service still starts and
        // the activity still finishes.
        if (hasWindowFocus()) {
            IntentFactory.navigateToLandingPage(this, false);
        }

        // Start alert service from splash activity
        IntentFactory.startAlertServiceIntent(getApplicationContext());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Once services are connected, continue after a 1 second delay
            // to show SplashScreen
            case 9000:
                // Unlike onResume there is no location check on this path; the token fetch starts
                // directly.
                if (isServicesConnected()) {
                    if (CsDataStore.getInstance().hasAuthToken() && !CsDataStore.getInstance().isAuthTokenExpired()) {
                        mHandler.postDelayed(splashScreenDelayer, 1000);
                    } else {
                        new AuthTokenAsyncTask().execute();
                    }
                    performLocalIncidentsCleanupAsync();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable keeps onSplashFinished from running after destruction; the
        // timer and location listener are released unconditionally.
        mHandler.removeCallbacks(splashScreenDelayer);
        if (locationWaitTimer != null) {
            locationWaitTimer.cancel();
            locationWaitTimer = null;
        }
        IBaseInterface.BaseServices.getLocationService().removeLocationListener(this);
    }

    Runnable splashScreenDelayer = new Runnable() {
        @Override
        public void run() {
            onSplashFinished();
        }
    };

    /**
     * Returns true whenever Globals.areLocationServicesEnabled is set, without checking for a fix;
     * only when that flag is false and getCurrentLocation is null does it add this activity as a
     * listener and return false.
     */
    private boolean isLocationAvailable() {
        boolean bReturn = true;

        if (!Globals.areLocationServicesEnabled) {
            LocationService locService = IBaseInterface.BaseServices.getLocationService();
            Location currentLocation = locService.getCurrentLocation();
            if (currentLocation == null) {
                IBaseInterface.BaseServices.getLocationService().addLocationListener(this);
                bReturn = false;
            }
        }

        return bReturn;
    }

    private void showLocationServicesMessage() {
        String okText = getString(jalteren.android.ui.R.string.settings);
        String cancelText = getString(R.string.button_text_quit);
        String locationOffMessage = getString(jalteren.android.ui.R.string.error_location_services_off);
        // Defaults to opening location settings; airplane mode swaps both the button action and
        // the message, while the button keeps the settings label.
        DialogInterface.OnClickListener okListener = settingsListener;

        if (AndroidUtils.isAirplaneModeOn(this)) {
            okListener = airplaneModeListener;
            locationOffMessage = getString(R.string.airplane_mode_message);
        }

        DialogHelper.showDialog(this, 7,
                okListener, okText, cancelListener, cancelText,
                locationOffMessage);
    }

    private void waitForLocation() {
        // The null check keeps a repeated resume from scheduling a second timer while one is
        // pending.
        if (locationWaitTimer == null) {
            locationWaitTimer = new Timer();
            locationWaitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer fires on its own thread, so the dialog is shown through
                    // runOnUiThread; the null check drops the callback if onDestroy cleared the
                    // timer first.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (locationWaitTimer == null) {
                                return;
                            }
                            locationWaitTimer.cancel();
                            showLocationServicesMessage();
                            locationWaitTimer = null;
                        }
                    });

                }
            }, LOCATION_WAIT_DELAY);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        IBaseInterface.BaseServices.getLocationService().removeLocationListener(this);
        // Cancelling stops the timeout dialog; if no timer was set, the fix is ignored and no
        // fetch starts.
        if (locationWaitTimer != null) {
            locationWaitTimer.cancel();
            new AuthTokenAsyncTask().execute();
        }
    }

    /**
     * Retry action for the token failure dialog: starts another AuthTokenAsyncTask.
     */
    final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            new AuthTokenAsyncTask().execute();
        }
    };
    /**
     * Quit action shared by the location and token dialogs; it finishes the splash.
     */
    final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
        }
    };
    final DialogInterface.OnClickListener settingsListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            IntentFactory.sendLocationServicesIntent(TrafficSplashActivity.this);
        }
    };
    final DialogInterface.OnClickListener airplaneModeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
        }
    };

    /**
     * Fetches the token off the UI thread; success is judged by reading CsDataStore afterwards,
     * not by the return value of getCsAuthToken.
     */
    private class AuthTokenAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            JalterenAuthenticator.getInstance().getCsAuthToken();
            return CsDataStore.getInstance().hasAuthToken() && !CsDataStore.getInstance().isAuthTokenExpired();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Success schedules the same one second splash delay as a cached token does.
            if (result) {
                mHandler.postDelayed(splashScreenDelayer, 1000);
            } else {
                String okText = getString(jalteren.android.ui.R.string.button_text_try_again);
                String cancelText = getString(R.string.button_text_quit);

                CsStatus.CsReason reason = JalterenAuthenticator.getInstance().getLastKnownReason();
                // A missing reason falls back to Unknown so the dialog always has a reason to
                // show.
                if (reason == null) {
                    reason = CsStatus.CsReason.Unknown;
                }

                DialogHelper.showDialogForCsReason(TrafficSplashActivity.this, okText, okListener, cancelText, cancelListener, reason);
            }

        }
    }
}
