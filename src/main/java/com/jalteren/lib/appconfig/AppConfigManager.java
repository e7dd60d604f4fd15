/*
 * Fetches the app configuration in the background and keeps it in Globals.appConfig. A static flag
 * stops a second request from starting while one is pending, unless the caller forces it. The
 * handler clears that flag when any event arrives. On success the parsed config replaces the
 * global and is stamped with the current time; on failure an empty config is stored. isExpired
 * treats a missing config, or one older than a day, as stale.
 */
package com.jalteren.lib.appconfig;

import android.net.Uri;

import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.core.Globals;

public class AppConfigManager {
    
    /**
     * 24 h is 86,400,000 ms, which fits in int arithmetic because it is below 2^31.
     */
    private static final long EXPIRATION_PERIOD_MS = 24 * 60 * 60 * 1000;
    
    private static boolean isInProgress = false;
    
    public static void requestAppConfig() {
        requestAppConfig(null, false);
    }
    
    public static void requestAppConfig(IOnResulListener callback, boolean forced) {
        // A forced request skips the pending check, so two requests can run at once and the
        // handler that finishes last sets the global.
        if (!isInProgress || forced) {
            AppConfigRequesOperation appConfigRequester = new AppConfigRequesOperation();
            appConfigRequester.execute(new Uri[] { AppConfigRequesOperation.buildRequest() });
            appConfigRequester.setHandler(new AppConfigOperationHandler(appConfigRequester, callback));
            isInProgress = true;
        }
    }
    
    private static class AppConfigOperationHandler extends CsEvent.WeakReferenceEventHandler<AppConfigRequesOperation> {
        
        private IOnResulListener callback;
        
        public AppConfigOperationHandler(AppConfigRequesOperation reference, IOnResulListener callback) {
            super(reference);
            this.callback = callback;
        }
        
        @Override
        public void onCsEvent(CsEvent csEvent) {
            isInProgress = false;
            if (csEvent != null && csEvent.EventStatus == CsEvent.Status.Success && csEvent.obj != null) {
                Globals.appConfig = (AppConfig) csEvent.obj;
                if (callback != null) {
                    callback.onComplete(Globals.appConfig);
                }
                // The stamp is set after the callback returns, so inside onComplete
                // getLastUpatedTime still reads zero on a freshly parsed config.
                Globals.appConfig.setLastUpdateTime();
            }
            else {
                // A new empty config has a zero timestamp, so isExpired reports true straight
                // after a failure.
                Globals.appConfig = new AppConfig();
                if (callback != null) {
                    callback.onError(csEvent);
                }
            }
        }
        
    }
    
    public static boolean isExpired() {
        boolean retVal = false;
        // Example: a config stamped 25 hours ago gives 90,000,000 > 86,400,000, so it is expired.
        // A null config also counts as expired.
        retVal = (Globals.appConfig == null || System.currentTimeMillis() - Globals.appConfig.getLastUpatedTime() > EXPIRATION_PERIOD_MS) ? true
                : false;        
        return retVal;
    }
    public interface IOnResulListener {
        public void onComplete(AppConfig appConfig);
        public void onError(CsEvent error);
    }
    
}
