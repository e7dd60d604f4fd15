/*
 * Singleton that keeps auth tokens current on its own handler thread. start either schedules a
 * refresh for the earlier of the two stored expiry times or refreshes at once, and each successful
 * callback schedules the next refresh. A CountDownLatch is shared between callers and callbacks:
 * refresh arms it with a count of one, and the two token getters wait on it for up to 15 seconds.
 * onAuthCompleted or onAuthError counts it down. refresh does nothing until start has run, and the
 * constructor calls start.
 */
package com.jalteren.lib.authentication;

import android.os.Handler;
import android.os.HandlerThread;

import com.android.volley.VolleyError;
import com.jalteren.lib.JalterenApplication;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.sdk.transport.RequestExecutor;
import com.jalteren.sdk.transport.ServerType;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Wrapper around the SDK authenticator that caches the auth tokens and server
 * paths in the CsDataStore and schedules token refreshes.
 */
public class JalterenAuthenticator implements com.jalteren.sdk.auth.JalterenAuthenticator.IOnAuthCompletedListener {

    private static volatile JalterenAuthenticator instance;
    private static volatile Object lock = new Object();
    /**
     * The latch starts at count zero, so the getters do not block before the first refresh.
     * refresh replaces it with a new latch rather than resetting it.
     */
    private volatile CountDownLatch latch = new CountDownLatch(0);
    private final int TIMEOUT_MS = 15000;

    private JalterenAuthenticator() {

        // The constructor starts the thread, so getInstance always returns an authenticator that
        // is already running.
        start();
        
        JalterenDebug.LogD("New instance created!");

        // Register to be notified of completed authentication with the SDK
        // so we can get the auth token and store it in our cache.
        RequestExecutor.getInstance().getAuthenticator().addOnAuthCompleteListener(this);
    }

    /**
     * Double-checked locking on a volatile field: only the first caller builds the instance, and
     * later callers skip the lock.
     */
    public static JalterenAuthenticator getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new JalterenAuthenticator();
                }
            }
        }

        return instance;
    }

    private HandlerThread thread;
    private Handler handler;
    private volatile boolean isStarted = false;

    public synchronized void start() {
        // Calls made while already started do nothing, so a second HandlerThread is never created.
        if(!isStarted) {
            isStarted = true;
            JalterenDebug.LogD("Start authenticator");
            thread = new HandlerThread("Authenticator");
            thread.start();
            handler = new Handler(thread.getLooper());
            
            if(!CsDataStore.getInstance().isAuthTokenExpired() && !CsDataStore.getInstance().isMosiAuthTokenExpired()) {
                // Delay is measured against server time. Example: auth expiry 1,000,000 ms and
                // MOSI expiry 900,000, with server time 600,000, gives a refresh in 300,000 ms.
                long nextRefreshTs = Math.min(CsDataStore.getInstance().getAuthTokExpireTimeMs(), CsDataStore.getInstance().getMosiAuthTokExpireTimeMs());
                long refreshDelayMs = nextRefreshTs - CsDataStore.getInstance().getServerTimeMs();
                JalterenDebug.LogD("Schedule next token refresh in: " + refreshDelayMs + "ms");
                handler.postDelayed(refreshRunnable, refreshDelayMs);
            } else {
                // If either token has expired, it refreshes right away instead of scheduling.
                refresh();
            }
        }
    }
    
    public boolean isStarted() {
        return isStarted;
    }
    
    public synchronized void stop() {
        if(isStarted) {
            isStarted = false;
            JalterenDebug.LogD("Stop authenticator");
            // Nulling handler makes onAuthCompleted skip rescheduling after a stop. A later start
            // builds a fresh thread and handler.
            handler.removeCallbacks(refreshRunnable);
            thread.quit();
            handler = null;
        }
    }
    
    public String getCsAuthToken() {
        
        String retVal = null;

        // Refresh if we have no auth token.
        if (!CsDataStore.getInstance().hasAuthToken()) {
            // refresh arms the latch only when none is pending. If a token already exists, the
            // await below returns at once on a zero latch, or waits for a refresh already in
            // flight.
            refresh();
        }

        try {
            // The result of await is not checked. After the 15 s timeout the stored token is
            // returned, which may be null. An interrupt leaves retVal null.
            latch.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            retVal = CsDataStore.getInstance().getAuthToken();
        }
        catch (InterruptedException e) {

        }

        return retVal;
    }

    public String getMosiAuthToken() {

        String retVal = null;

        // Refresh if we have no MOSI auth token.
        if (!CsDataStore.getInstance().hasMOSIAuthToken()) {
            refresh();
        }

        try {
            // This is the same wait as getCsAuthToken. The MOSI token is read once the latch opens
            // or the wait times out.
            latch.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            retVal = CsDataStore.getInstance().getMOSIAuthToken();
        }
        catch (InterruptedException e) {

        }
        
        return retVal;
    }
    /**
     * Only onAuthError sets this, and a success does not reset it, so it holds the reason from the
     * most recent failure.
     */
    private CsStatus.CsReason lastKnownReason = CsStatus.CsReason.Unknown;
    public CsStatus.CsReason getLastKnownReason() {
        return lastKnownReason;
    }

    /**
     * A single shared instance, so removeCallbacks can cancel whichever refresh is scheduled.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };
    
    public synchronized void refresh() {
        if(!isStarted()) {
            JalterenDebug.LogE("Attempt to refresh token while authenticator is stopped!");
            return;
        }
        
        JalterenDebug.LogD("Attempt to refresh auth token");
            // A nonzero count means a refresh is already pending. Callers then share that latch
            // instead of posting another SDK request.
            if (latch.getCount() == 0) {
              // Only kick off the refresh once per count.
              latch = new CountDownLatch(1);
              JalterenDebug.LogD("Attempt to refresh auth token: latch " + latch + " created");
              // The SDK refresh is posted to the authenticator thread rather than run on the
              // caller's thread.
              handler.post(new Runnable() {
                
                @Override
                public void run() {
                    RequestExecutor.getInstance().getAuthenticator().refreshToken();
                }
              });
              
            }
    
    }

	@Override
	public void onAuthCompleted(String token, Date expirationDate) {
		
		JalterenDebug.LogD("Attempt to refresh auth token onAuthCompleted: " + expirationDate.toString() + ", latch = " + latch);
		
		// The same SDK token and expiry are stored as both the auth and the MOSI token, so both
		// expiry times match after a success.
		CsDataStore.getInstance().setAuthToken(token);
		CsDataStore.getInstance().setAuthTokenExpireTimeMs(expirationDate.getTime());

		CsDataStore.getInstance().setMOSIAuthToken(token);
		CsDataStore.getInstance().setMosiAuthTokenExpireTimeMs(expirationDate.getTime());

		// The NA and EU API entries both get the MOBILE path, and both tile entries get the TTS
		// path.
		CsDataStore.getInstance().setApiServerNA(RequestExecutor.getInstance().getAuthenticator().getServerPath(ServerType.MOBILE));
		CsDataStore.getInstance().setApiServerEU(RequestExecutor.getInstance().getAuthenticator().getServerPath(ServerType.MOBILE));

		CsDataStore.getInstance().setTileServerNA(RequestExecutor.getInstance().getAuthenticator().getServerPath(ServerType.TTS));
		CsDataStore.getInstance().setTileServerEU(RequestExecutor.getInstance().getAuthenticator().getServerPath(ServerType.TTS));

		//copy sdk device id to platform
		com.jalteren.lib.UserPreferences.setDeviceId(UserPreferences.getDeviceId());
	            
        // The latch is counted down only after the stores are written, so waiting getters read the
        // new tokens.
        if (latch != null && latch.getCount() != 0) {
          // We've updated the auth tokens.  Unblock threads that are waiting.
          latch.countDown();
        }
        // Synchronized with stop, so handler cannot be nulled between the null check and
        // postDelayed.
        synchronized (this) {
            if (handler != null) {
                handler.removeCallbacks(refreshRunnable);
                // Schedules the next refresh from the new expiry. For example, an expiry 3,600,000
                // ms past the stored server time gives a refresh in one hour.
                handler.postDelayed(refreshRunnable, Math.min(CsDataStore.getInstance().getAuthTokExpireTimeMs(), CsDataStore.getInstance().getMosiAuthTokExpireTimeMs()) - CsDataStore.getInstance().getServerTimeMs());
            }
        }
        
        // send logged in to all such that they can register
        IntentFactory.sendRegisterDeviceWithMOSI(JalterenApplication.getAppContext());
		
	}
	@Override
	public void onAuthError(VolleyError error) {
        com.jalteren.sdk.Error result = new com.jalteren.sdk.Error(error);
        // A bad-token error clears the device ID in both the platform and the SDK preferences.
        if(result.getErrorId() == CsStatus.getStatusIdByReason(CsStatus.CsReason.BadTokenId)) {
            JalterenDebug.LogW("Bad token received in AUTH request. Resetting device ID and scheduling full registration pass");
            com.jalteren.lib.UserPreferences.setDeviceId(null);
            UserPreferences.setDeviceId(null);
        }
        JalterenDebug.LogE("Attempt to refresh auth token onAuthComplete failed: " + result + ", latch = " + latch);
        lastKnownReason = volleyErrorToCsReason(error);
        // Releasing waiters on failure lets the getters return at once with whatever token is
        // stored, instead of waiting out the timeout. No refresh is rescheduled on this path.
        if (latch != null && latch.getCount() != 0) {
          // Unblock threads that are waiting.
          latch.countDown();
        }
        
	}
	
    /**
     * Maps the SDK error type to a reason. Network errors become NetworkError; server errors take
     * the reason CsStatus derives from the error id and message; any other type gives
     * UnknownServiceError.
     */
    private CsStatus.CsReason volleyErrorToCsReason(VolleyError error) {

        CsStatus.CsReason retVal = CsStatus.CsReason.UnknownServiceError;

        com.jalteren.sdk.Error result = new com.jalteren.sdk.Error(error);

        if (result.getErrorType() == com.jalteren.sdk.Error.Type.NETWORK_ERROR) {
            retVal = CsStatus.CsReason.NetworkError;
        } else if (result.getErrorType() == com.jalteren.sdk.Error.Type.SDK_ERROR) {
            retVal = CsStatus.CsReason.UnknownServiceError;
        } else if (result.getErrorType() == com.jalteren.sdk.Error.Type.SERVER_ERROR) {
            final CsStatus csStatus = new CsStatus(result.getErrorId(), result.getErrorMessage());
            retVal = csStatus.csReason;
        }

        return retVal;
    }

}
