/*
 * Sets up the app's libraries and services at startup, installs a crash handler, and switches the
 * geolocation source between a connected head unit and the device. Preferences are loaded, and the
 * core SDK, crash reporting and an auth token request are started, before super.onCreate;
 * analytics, billing, push and the Autolink connection follow afterwards. This class also
 * registers itself for head unit connection changes. When a head unit connects, its location
 * updates go through one reused proxy into GeolocationController; on disconnect a new fused source
 * replaces it.
 */
package jalteren.android.ui;

import android.os.Bundle;

import com.AdX.tag.AdXConnect;
import com.jalteren.autolink.AutolinkConnectionState;
import com.jalteren.autolink.AutolinkController;
import com.jalteren.autolink.AutolinkException;
import com.jalteren.autolink.Headunit;
import com.jalteren.autolink.IHeadunitConnectionStateChangeListener;
import com.jalteren.lib.BasePreferences;
import com.jalteren.lib.HULocationSourceProxy;
import com.jalteren.lib.JalterenApplication;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.authentication.JalterenAuthenticator;
import com.jalteren.lib.billing.BillingManager;
import com.jalteren.lib.connectedservices.CsQuickOperation;
import com.jalteren.lib.debug.FeedbackHelper;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.push.UrbanAirShipHelper;
import com.jalteren.lib.util.CrashlyticsHelper;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.GeolocationController;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.geolocation.FusedGeolocationSource;
import com.jalteren.sdk.phs.PhsController;
import com.jalteren.sdk.phs.PhsManager;
import com.jalteren.sdk.stats.StatsManager;
import com.jalteren.sdk.transport.RequestExecutor;

public class JalterenTrafficApplication extends JalterenApplication implements
        IHeadunitConnectionStateChangeListener {
    /**
     * Created and started at the end of onCreate; onTerminate ends its collection.
     */
    private StatsManager mStatsManager;

    /**
     * Created lazily on the first head unit connection and reused afterwards, so a disconnect
     * removes the same listener instance that was added.
     */
    private HULocationSourceProxy locationSourceProxy;

    @Override
    public void onCreate() {
        // Load preferences and initialize any necessary services
        BasePreferences.load(getApplicationContext());
        
        CrashlyticsHelper.initialize(this);
        JalterenCore.initialize(this, new Configuration.Builder(this).build());
        RequestExecutor.getInstance().getAuthenticator().getAuthToken();
        CsQuickOperation preloadAddressesTask = new CsQuickOperation(null);

        super.onCreate();

        JalterenAuthenticator.getInstance();

        // The second argument is true when the user has launched before.
        AdXConnect.getAdXConnectInstance(getApplicationContext(),
                UserPreferences.isFirstLaunch() == false, AdXConnect.LOGLEVEL);
        AnalyticsAssistant.setupTrackers();

        // Wraps the handler installed before this one, so a crash is logged here and then passed
        // on to it.
        JalterenExceptionHandler uncaughtExceptionHandler = new JalterenExceptionHandler(
                Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);

        Utility.init(this);
        
        BillingManager.initialize(this);
        
        UrbanAirShipHelper.takeOff(this);

        Bundle optionalMetaData = new Bundle();
        optionalMetaData.putString("HAP_APP_NAME", getResources().getString(R.string.nissan_hap_app_name));
        // An init failure is only logged; the getInstance calls below still run.
        try {
            AutolinkController.initializeWithContext(this, optionalMetaData);
        } catch (AutolinkException e) {
            JalterenDebug.LogE("Unable to init AutoLink: " + e.getMessage());
        }

        AutolinkController.getInstance().setDebug(JalterenDebug.isDebugEnabled());
        AutolinkController.getInstance().connect();
        AutolinkController.getInstance().addConnectionStateChangeListener(this);
        
        mStatsManager = new StatsManager(getApplicationContext());
        mStatsManager.beginCollection();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        PhsManager.getInstance().shutdown();
        JalterenAuthenticator.getInstance().stop();
        AutolinkController.getInstance().disconnect();
        AutolinkController.getInstance().removeConnectionStateChangeListener(this);
        
        mStatsManager.endCollection();
    }

    /**
     * Crash handler: stops the alert service, logs and mails the trace, then delegates to the
     * previous handler, which is called without a null check.
     */
    class JalterenExceptionHandler implements
            Thread.UncaughtExceptionHandler {

        private char errorMessageDelimeter = '.';
        private char lineSeparator = '\r';
        private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

        public JalterenExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler) {
            super();
            uncaughtExceptionHandler = defaultHandler;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            IntentFactory.killAlertServiceIntent(JalterenTrafficApplication.this);
            logError(throwable);
            uncaughtExceptionHandler.uncaughtException(thread, throwable);
        }

        private void logError(Throwable exception) {
            // Get the cause if available
            Throwable cause = exception.getCause();
            // Only the direct cause is used, not the whole chain; the top-level exception is used
            // only when it has no cause.
            if (cause == null)
                cause = exception;

            // Build the stack trace into a single string
            StringBuilder builder = new StringBuilder();
            // Each frame becomes class.method.line followed by a carriage return, for example
            // Foo.bar.42\r; a frame whose line is unknown gives a negative number.
            for (StackTraceElement element : cause.getStackTrace()) {
                builder.append(element.getClassName());
                builder.append(errorMessageDelimeter);
                builder.append(element.getMethodName());
                builder.append(errorMessageDelimeter);
                builder.append(element.getLineNumber());
                builder.append(lineSeparator);
            }

            JalterenDebug.LogE(builder.toString(), cause);
            CrashlyticsHelper.setKeys(JalterenTrafficApplication.this);
            AnalyticsAssistant.flushEvents();

            FeedbackHelper.sendCrashMail(builder.toString(), 
                    JalterenTrafficApplication.this);

            // File logging stops last, after the log entry and crash mail have been written.
            JalterenDebug.stopFileLogging();
        }
    }

    @Override
    public void onHeadunitConnected(Headunit headunit) {
        if(locationSourceProxy == null)
            locationSourceProxy = new HULocationSourceProxy();
        
        headunit.addLocationChangeListener(locationSourceProxy);
        GeolocationController.getInstance().setLocationSource(locationSourceProxy);
    }

    @Override
    public void onHeadunitDisconnected(Headunit headunit) {
        headunit.removeLocationChangeListener(locationSourceProxy);
        // Each disconnect builds a new fused source rather than restoring an earlier one.
        GeolocationController.getInstance().setLocationSource(new FusedGeolocationSource(getApplicationContext(), "JALTEREN_SDK"));
    }

    /**
     * State changes need no handling beyond the connect and disconnect callbacks.
     */
    @Override
    public void onHeadunitConnectionStateChanged(Headunit headunit,
            AutolinkConnectionState connectionState) {
    }
}
