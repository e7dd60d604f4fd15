package com.jalteren.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.activityrecognition.ActivityRecognitionController;
import com.jalteren.sdk.activityrecognition.ActivitySpotController;
import com.jalteren.sdk.authentication.AuthenticationProvider;
import com.jalteren.sdk.datastream.DataStreamController;
import com.jalteren.sdk.datastream.IDataStreamController;
import com.jalteren.sdk.geolocation.FusedGeolocationSource;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;
import com.jalteren.sdk.mobilestats.AnalyticsCollector;
import com.jalteren.sdk.location.LocationLearner;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.phs.PhsController;
import com.jalteren.sdk.phs.PhsManager;
import com.jalteren.sdk.transport.DefaultRequestBuilder;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.transport.RequestManager;
import com.jalteren.sdk.utils.Security;
import com.jalteren.sdk.utils.UserPreferences;
import com.jalteren.sdk.utils.WakelockPool;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.jalteren.sdk.transport.DefaultEndpointProvider;
import com.jalteren.stubserver.StubEndPoints;

/**
 * JALTEREN core class.
 * Responsible for initializing the SDK as well as obtaining references to manager objects.
 */
@SuppressLint("StaticFieldLeak")
public final class JalterenCore {

    /**
     * Authentication listener used for notifications.
     */
    public interface AuthenticationListener {
        /**
         * Triggered when authentication successfully completed.
         */
        void onAuthenticated();

        /**
         * Triggered when authentication failed and reauthentication is required.
         */
        void onReauthenticationRequired();
    }

    /**
     * Notifies when SDK is ready to use.
     */
    public interface OnJalterenReadyListener {
        /**
         * Triggered when SDK is ready to use.
         */
        void onJalterenReady();
    }

    public static final Logger logger = LoggerFactory.getLogger(JalterenCore.class);
    /**
     * Monitor for initialize() and reset(). The static synchronized activity-recognition methods
     * lock JalterenCore.class instead, which is a different monitor.
     */
    public static final JalterenCore                                       lock                  = new JalterenCore();
    public static final AtomicBoolean                                   authenticated         = new AtomicBoolean(false);
    public static final AtomicBoolean                                   initialized           = new AtomicBoolean(false);
    public static final CopyOnWriteArrayList<OnJalterenReadyListener>      readyListeners        = new CopyOnWriteArrayList<>();
    public static final CopyOnWriteArrayList<AuthenticationListener>    authListeners         = new CopyOnWriteArrayList<>();
    public static final AuthenticationProvider.AuthenticationListener   authListener          = new AuthenticationProvider.AuthenticationListener() {

        @Override
        public void onAuthenticated(String message) {
            // Only the first authentication after the flag is cleared goes through the ready path,
            // so ready listeners fire once. Later authentications notify only the authentication
            // listeners.
            if (authenticated.compareAndSet(false, true)) {
                notifyReadyIfAuthenticated();
            } else {
                // Already authenticated but not initialized yet: initialize() ends with
                // notifyReadyIfAuthenticated(), which delivers the notification then.
                if (!initialized.get()) {
                    return;
                }
                // Listener callbacks always run on the main looper, whatever thread raised the
                // authentication event.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (AuthenticationListener listener : authListeners) {
                            listener.onAuthenticated();
                        }
                    }
                });
            }
        }

        @Override
        public void onAuthenticationFailed(Error error) {
            // ignored
        }

        @Override
        public void onRefreshTokenFailed() {
            // At most one sign-out is started. The field is cleared only in reset(), so further
            // refresh failures before then start nothing new.
            if (signOutRequest==null) {
                signOutRequest = getUserManager().signOut(new SignOutListener());
            }
        }
    };

    public static Context context;
    public static Handler mainHandler;
    public static Configuration configuration;
    public static ICancellable signOutRequest;
    public static AuthenticationProvider authenticator;
    public static ActivityRecognitionController activityRecognition;
    public static boolean activityRecognitionSuppressed;
    public static DataStreamController dataStream;
    public static LocationLearner autoTelligentManager;
    public static ActivitySpotController activitySpotController;
    public static AnalyticsCollector analyticsCollector;
    public static boolean stopOnDestroy = false;

    /**
     * Called both from the authentication callback and at the end of initialize(). Whichever of
     * the two flags becomes true last triggers delivery.
     */
    public static void notifyReadyIfAuthenticated() {
        if (!authenticated.get() || !initialized.get()) {
            return;
        }

        // The flags are checked on the calling thread but listeners run later on the main thread.
        // A reset() in between removes this posted runnable.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnJalterenReadyListener listener : readyListeners) {
                    listener.onJalterenReady();
                }
                // Ready listeners are one-shot and dropped after firing. Authentication listeners
                // stay registered until reset().
                readyListeners.clear();

                for (AuthenticationListener authListener : authListeners) {
                    authListener.onAuthenticated();
                }
            }
        });
    }

    /**
     * Kept as a single instance so initialize() can cancel a pending post of it by identity
     * through removeCallbacks.
     */
    public static Runnable suspendDrivingRunnable = new Runnable() {
        @Override
        public void run() {
            suspendDriving();
        }
    };

    /**
     * Adds an {@link AuthenticationListener} to the listeners collection.
     *
     * @param listener {@link AuthenticationListener}
     * @return true if listener was added, false otherwise
     */
    public static boolean addAuthenticationListener(AuthenticationListener listener) {
        // Rejects null and duplicates. Returns false in both cases.
        return  listener != null &&
                !authListeners.contains(listener) &&
                authListeners.add(listener);
    }

    /**
     * Adds an {@link OnJalterenReadyListener} to the listeners collection.
     *
     * @param listener {@link OnJalterenReadyListener}
     * @return true if listener was added, false otherwise
     */
    public static boolean addOnJalterenReadyListener(final OnJalterenReadyListener listener) {
        if (listener == null) {
            return false;
        }

        // Once the SDK is ready the listener is called directly on the main thread and never
        // stored. The return value is then the result of Handler.post.
        if (initialized.get() && authenticated.get()) {
            return mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onJalterenReady();
                }
            });
        }

        // A listener registered before readiness is kept until the ready notification or reset().
        // Registering the same instance twice stores it once.
        return  !readyListeners.contains(listener) &&
                readyListeners.add(listener);
    }

    /**
     * Used to suspend the SDK from processing any GPS updates during driving.
     * Stops activity recognition and turns off driving mode.
     */
    public static void suspendDriving() {
        stopActivityRecognition();
        setDriving(false);
        // Keeps initialize() from restarting activity recognition. reset() clears the flag, and
        // initialize() calls reset() when already initialized, so the suppression only carries
        // into an initialize() that runs while uninitialized.
        activityRecognitionSuppressed = true;
    }

    /**
     * Gets JALTEREN application context
     *
     * @return {@link Context}
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Gets {@link GeolocationController} instance
     */
    public static GeolocationController getGeolocationController() {
        return GeolocationController.getInstance();
    }

    /**
     * Gets Activity Recognition controller
     */
    public static ActivityRecognitionController getActivityRecognition() {
        return activityRecognition;
    }

    /**
     * Gets {@link AlertsManager} instance
     */
    public static AlertsManager getAlertsManager() {
        // Each call builds a new manager, as do the other manager getters. Callers should keep the
        // instance they get.
        try {
            return new AlertsManager(getConfiguration().getAlertsManagerConfig());
        } catch (NullPointerException ex){
            // A null configuration, before initialize() or after reset(), is reported with the
            // initialization state instead of a bare NullPointerException.
            throw new AssertionError("Jalteren SDK initialized = " + isInitialized());
        }
    }

    /**
     * Gets {@link AnalyticsManager} instance
     */
    public static AnalyticsManager getAnalyticsManager()  {
        return new AnalyticsManager(new RequestFactory());
    }

    /**
     * Gets {@link AuthenticationProvider} instance
     */
    public static AuthenticationProvider getAuthenticator() {
        return authenticator;
    }

    /**
     * Gets {@link CameraManager}
     */
    public static CameraManager getCameraManager() {
        return new CameraManager(getAuthenticator(), new RequestFactory(), getConfiguration().getCamerasConfig());
    }

    /**
     * Gets {@link CityInfoManager} instance
     */
    public static CityInfoManager getCityInfoManager() {
        return new CityInfoManager(new RequestFactory());
    }

    /**
     * Gets {@link CompositeTileManager} instance
     */
    public static CompositeTileManager getCompositeTileManager() {
        return new CompositeTileManager(getAuthenticator(), new RequestFactory());
    }

    /**
     * Gets {@link Configuration} object
     */
    public static Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Gets {@link DangerousSlowdownsManager} object
     */
    public static DangerousSlowdownsManager getDangerousSlowdownsManager() {
        return new DangerousSlowdownsManager(new RequestFactory(), getConfiguration().getDangerousSlowdownsConfig());
    }

    /**
     * Gets {@link DataStreamController} object
     */
    public static IDataStreamController getDataStream() {
        return dataStream;
    }

    /**
     * Gets {@link GasStationManager} object
     */
    public static GasStationManager getGasStationManager() {
        return new GasStationManager(new RequestFactory(), getConfiguration().getGasStationsConfig());
    }

    /**
     * Gets {@link IncidentsManager} object
     */
    public static IncidentsManager getIncidentsManager() {
        return new IncidentsManager(new RequestFactory(), getConfiguration().getIncidentsConfig());
    }

    /**
     * Creates {@link ItineraryManager} object
     */
    public static ItineraryManager getItineraryManager() {
        return new ItineraryManager(
                new RequestFactory(),
                GeolocationController.getInstance(),
                getConfiguration().getItineraryConfig());
    }

    /**
     * Gets {@link ParkingManager} object
     */
    public static ParkingManager getParkingManager() {
        return new ParkingManager(new RequestFactory(), getConfiguration().getParkingConfig());
    }

    /**
     * Gets {@link RouteManager} object
     */
    public static RouteManager getRouteManager() {
        return new RouteManager(new RequestFactory(), getConfiguration().getRoutesConfig(), GeolocationController.getInstance());
    }

    /**
     * Gets the JALTEREN SDK support ID.
     */
    public static String getSupportId() {
        if (!initialized.get()) {
            // Code 1000, "SDK is not initialized."
            throw new JalterenException(1000);
        }

        // Format "<userId>-<vehicleId>", for example user "u1" and vehicle "v9" give "u1-v9".
        return String.format("%s-%s", getAuthenticator().getUserId(), configuration.getVehicleId());
    }

    /**
     * Gets {@link TileManager} instance
     */
    public static TileManager getTileManager() {
        return new TileManager(getAuthenticator(), getConfiguration().getTrafficTilesConfig());
    }

    /**
     * Gets {@link TrafficManager} instance
     */
    public static TrafficManager getTrafficManager() {
        return new TrafficManager(PhsManager.getInstance(), new RequestFactory(), getConfiguration().getTrafficQualityConfig(), GeolocationController.getInstance(), getConfiguration());
    }

    /**
     * Gets {@link TripLibraryManager} instance
     */
    public static TripLibraryManager getTripLibraryManager() {
        return new TripLibraryManager();
    }

    /**
     * Gets {@link UserManager} instance
     */
    public static UserManager getUserManager() {
        return new UserManager(getAuthenticator(), new RequestFactory());
    }

    /**
     * Gets {@link UserPropertyManager} instance
     */
    public static UserPropertyManager getUserPropertyManager() {
        return new UserPropertyManager(new RequestFactory());
    }

    /**
     * Initializes the JALTEREN SDK with the specified application
     * context and SDK configuration.
     *
     * @param appContext Application context.
     * @param config     External configuration.
     * @see              Configuration
     */
    public static void initialize(Context appContext, Configuration config) {
        // The handler is created once and kept across reset(), so callbacks always target the main
        // looper.
        if (mainHandler==null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // Drops a pending suspendDriving so it cannot run against the newly initialized state.
        mainHandler.removeCallbacks(suspendDrivingRunnable);
        synchronized (lock) {
            if (initialized.get()) {
                // Re-initializing tears everything down first. This also clears ready and
                // authentication listeners registered earlier, so they must be added again.
                reset();
            }

            /* ******************************************* */
            /* 1. Check required permissions               */
            /* 2. Assign system dependencies               */
            /* 3. Instantiate core components              */
            /* 4. Restore state and run services           */
            /* 5. Notify user, SDK initialization complete */
            /* ******************************************* */

            if (!Security.hasPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                !Security.hasPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Thrown before any field is assigned. After a reset() this leaves the SDK
                // uninitialized.
                throw new SecurityException("Client must have ACCESS_COARSE_LOCATION and ACCESS_FINE_LOCATION permission to use the JALTEREN SDK");
            }

            // Only the application context is stored, so the static field never holds an Activity.
            context = appContext.getApplicationContext();
            configuration = config;
            // A server set in the app's settings (the stand-in back end on this machine) replaces the built-in hosts.
            final String server = PreferenceManager.getDefaultSharedPreferences(context).getString("com.jalteren.sdk.server", null);
            if (server != null) {
                DefaultEndpointProvider.setOverride(new StubEndPoints(server));
            }

            authenticator = new AuthenticationProvider(context);
            WakelockPool.initialize(context);
            UserPreferences.load(context);
            RequestManager.getInstance().initialize(context, UserPreferences.getHttpStack(), authenticator);
            ShutdownRegistry.register(RequestManager.getInstance());
            // Seeded from a stored token before the listener is attached. With a saved token, the
            // ready notification fires at the end of this method without a new authentication.
            authenticated.set(authenticator.hasAccessToken());
            authenticator.addListener(authListener);
            // Without a saved token a new one is requested now (as a non-registered user); ready follows on its arrival.
            if (!authenticated.get()) authenticator.refreshToken();

            dataStream = new DataStreamController(context, config.getDataStreamConfig(), config.getPhsConfig(), config.isRealTimePhsCollectionEnabled());
            dataStream.initialize();
            ShutdownRegistry.register(dataStream);

            // The geolocation singleton may already be running or have a source set by the host.
            // Only missing pieces are filled in.
            if (!GeolocationController.getInstance().isActive()) {
                GeolocationController.getInstance().startLocationTracking();
            }
            if (GeolocationController.getInstance().getLocationSource() == null) {
                GeolocationController.getInstance().setLocationSource(new FusedGeolocationSource(context, "JALTEREN_SDK"));
            }

            // Must run before the AutoTelligent and spot-tracking setup below, which attach to
            // activityRecognition when it exists.
            if (!activityRecognitionSuppressed) {
                startActivityRecognition(context);
            }

            if (configuration.isUserLocationMonitoringEnabled()) {
                //initialize location monitor
                final UserLocationMonitor userLocationMonitor =
                        new UserLocationMonitor(
                                new RequestFactory(),
                                getConfiguration().getUserLocationConfig()
                                );
                GeolocationController.getInstance().addOnGeolocationChangeListener(userLocationMonitor);
                ShutdownRegistry.register(userLocationMonitor);
            }

            if (configuration.isPhsDataEnabled()) {
                PhsController phsController = PhsManager.getInstance();
                phsController.withGeolocationController(GeolocationController.getInstance());
                GeolocationController.getInstance().addOnGeolocationChangeListener((IOnGeolocationChangeListener) phsController);
                ShutdownRegistry.register(PhsManager.getInstance());
            }

            if (configuration.isAutoTelligentEnabled()) {
                autoTelligentManager = new LocationLearner(context);
                autoTelligentManager.updateLearning();

                GeolocationController.getInstance().addOnGeolocationChangeListener(autoTelligentManager);
                ShutdownRegistry.register(autoTelligentManager);

                // When recognition is suppressed the controller is null, and the learner gets
                // location updates only.
                if (activityRecognition != null) {
                    activityRecognition.addActivityChangeListener(autoTelligentManager);
                }
            }

            if (config.isAnalyticsCollectionEnabled()) {
                analyticsCollector = new AnalyticsCollector(context, dataStream, config.getMobileStatsConfig());
                analyticsCollector.start();
                ShutdownRegistry.register(analyticsCollector);
            }

            if(config.isSpotTrackingAvailable()){
                activitySpotController = new ActivitySpotController(appContext, GeolocationController.getInstance(), config);
                ShutdownRegistry.register(activitySpotController);
                if (activityRecognition != null) {
                    activityRecognition.addActivityChangeListener(activitySpotController);
                }
            }

            ShutdownRegistry.register(GeolocationController.getInstance());

            //start Resource Clear Service
            startResourcesClearSerivce();

            // notify listeners if authenticated as well
            initialized.set(true);
            notifyReadyIfAuthenticated();
        }
    }

    /**
     * Invokes specified service with given set of parameters for given coordinate.
     *
     * @param service Name of target service.
     * @param parameters Key/value pair(s) used to customize service request.
     * @param geoPoint Geographic coordinate to use as target point aka 'center' of request.
     * @param listener Listener used to fetch service response. Should not be null.
     * @return {@link ICancellable} instance, can be used to cancel operation.
     */
    public static ICancellable invokeService(
            String service,
            Map<String, Object> parameters,
            GeoPoint geoPoint,
            IDataResponseListener<String> listener) {
        // A null base URL selects the default one.
        return invokeService(null, service, parameters, geoPoint, listener);
    }

    /**
     * Checks if The JALTEREN SDK has been initialized via {@link #initialize(Context, Configuration)}.
     *
     * @return True if the SDK has been initialized, false otherwise.
     * @see OnJalterenReadyListener
     */
    public static boolean isInitialized() {
        return initialized.get();
    }

    /**
     * Checks if The JALTEREN SDK has been completely initialized and authenticated. Returns false if
     * authentication has not been completed.
     *
     * @return True if the Jalteren SDK has been initialized and has an access token.
     * False, otherwise.
     */
    public static boolean isReady() {
        // Reads the token live. The authenticated flag, once set, stays true until the next
        // initialize() reseeds it.
        return  authenticator != null &&
                authenticator.hasAccessToken() &&
                initialized.get();
    }

    /**
     * Checks if the SDK will stop all work on client's Application.OnDestroy method call
     */
    public static boolean isStopOnAppDestroy() {
        return stopOnDestroy;
    }

    /**
     * Removes specified {@link OnJalterenReadyListener}
     *
     * @param listener instance that should be removed.
     */
    public static boolean removeOnJalterenReadyListener(OnJalterenReadyListener listener) {
        return  listener != null &&
                readyListeners.remove(listener);
    }

    /**
     * Performs JALTEREN reset
     */
    public static void reset() {
        synchronized (lock) {
            if (!initialized.get()) {
                // No-op when not initialized. This also keeps reset() from dereferencing a null
                // authenticator.
                return;
            }
            if (mainHandler!=null) {
                // Removes every pending main-thread callback, including queued ready and
                // authentication notifications.
                mainHandler.removeCallbacksAndMessages(null);
            }
            readyListeners.clear();
            authListeners.clear();
            // Detached before shutdown so no further authentication event reaches the cleared
            // state.
            authenticator.removeListener(authListener);

            activityRecognitionSuppressed = false;
            if (activityRecognition != null) {
                // Listeners are detached before the controller is dropped. A later
                // startActivityRecognition() then creates a fresh controller without them.
                activityRecognition.removeActivityChangeListener(autoTelligentManager);
                activityRecognition.removeActivityChangeListener(activitySpotController);
                activityRecognition.stop();
                activityRecognition = null;
            }
            if (signOutRequest!=null) {
                signOutRequest.cancel(); //cancel the request
                signOutRequest = null;
            }
            // dataStream, analyticsCollector and activitySpotController keep their last references
            // after shutdown. Only the fields nulled below are cleared.
            ShutdownRegistry.shutdownAll();
            WakelockPool.releaseAll();

            autoTelligentManager = null;
            authenticator = null;
            configuration = null;
            context = null;
            initialized.set(false);
        }
    }

    /**
     * Sets the initial driving behavior for the SDK.
     *
     * @param drivingMode true to enable driving mode, false otherwise
     */
    public static void setDriving(boolean drivingMode) {
        logger.debug("Set driving: {}", drivingMode);

        GeolocationController.getInstance().setDriving(drivingMode);
    }

    public static synchronized void startActivityRecognition(Context context) {
        if (activityRecognition==null) {
            // The existing controller is reused. start() is called on every invocation.
            activityRecognition = new ActivityRecognitionController(context);
        }
        activityRecognition.start();
    }

    public static void startResourcesClearSerivce() {
        // IS_RUNNING avoids a second start request while the service runs.
        if (!ResourcesClearService.IS_RUNNING) {
            Intent resourceClearIntent = new Intent(context, ResourcesClearService.class);
            try {
                context.startService(resourceClearIntent);
            } catch (IllegalStateException exception) {
                if(BuildConfig.DEBUG) {
                    logger.error(exception.getMessage());
                }
            }
        }
    }

    public static synchronized void stopActivityRecognition() {
        if (activityRecognition!=null) {
            activityRecognition.stop();
        }
    }

    /**
     * Setup if the SDK will stop all work on client's Application.OnDestroy method call
     */
    public static void stopOnAppDestroy(boolean stop) {
        stopOnDestroy = stop;
    }

    /**
     * Stops Resource Clear Service
     */
    public static void stopResourcesClearService() {
        if (ResourcesClearService.IS_RUNNING) {
            Intent resourceClearIntent = new Intent(context, ResourcesClearService.class);
            context.stopService(resourceClearIntent);
        }
    }

    /**
     * Invokes specified service with given set of parameters for given coordinate using custom base
     * url.
     *
     * @param baseUrl Custom base url. Can be null.
     * @param serviceName Name of target service.
     * @param parameters Key/value pair(s) used to customize service request.
     * @param geoPoint Geographic coordinate to use as target point aka 'center' of request.
     * @param listener Listener used to fetch service response. Should not be null.
     * @return {@link ICancellable} instance, can be used to cancel operation.
     */
    public static ICancellable invokeService(
            String baseUrl,
            String serviceName,
            Map<String, Object> parameters,
            GeoPoint geoPoint,
            final IDataResponseListener<String> listener) {
        // Both preconditions are checked before any request is built. Uninitialized gives code
        // 1000, a null listener gives code 1002.
        if (!isInitialized()) {
            throw new JalterenException(1000);
        }
        if (listener == null) {
            throw JalterenException.getCallbackRequiredException();
        }

        DefaultRequestBuilder requestBuilder = new DefaultRequestBuilder();
        requestBuilder.setEndpoint(baseUrl);
        requestBuilder.setAction(serviceName);
        requestBuilder.setParameters(parameters);
        requestBuilder.setRegion(geoPoint);
                       requestBuilder.setResponseListener(new Response.Listener<String>() {
                           @Override
                           public void onResponse(String response) {
                               listener.onResult(response);
                           }
                       });
                       requestBuilder.setErrorListener(new Response.ErrorListener() {
                           @Override
                           public void onErrorResponse(VolleyError volleyError) {
                               // Transport errors reach the caller wrapped in Error. Successful
                               // bodies are passed through unchanged.
                               listener.onError(new Error(volleyError));
                           }
                       });
        return requestBuilder.execute();
    }
}
