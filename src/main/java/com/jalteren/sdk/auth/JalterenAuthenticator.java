/*
 * Keeps a device auth token valid by running one refresh flow at a time: base URLs are fetched or
 * reused, then the device is registered if no device id is stored, then it authenticates.
 * refreshToken starts that chain on a single-thread executor, and each step calls the next from
 * its network callback. The isInProgress flag is shared across threads; it is set when a flow
 * starts and cleared by every success, failure and shutdown, so another refresh can begin. Results
 * go to all registered listeners, and tokens and server URLs are persisted in UserPreferences.
 * getServerPath then resolves service URLs from the stored base URLs or from the current token.
 */
package com.jalteren.sdk.auth;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.authentication.AuthenticationException;
import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.model.BaseUrl;
import com.jalteren.sdk.model.DeviceAuth;
import com.jalteren.sdk.model.DeviceRegister;
import com.jalteren.sdk.transport.DefaultEndpointProvider;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.transport.ServerType;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JalterenAuthenticator {
    private static final Logger logger = LoggerFactory.getLogger(JalterenAuthenticator.class);
    /**
     * Kept so shutdown can cancel a base-URL fetch that is still running.
     */
    private JalterenUrlFetcher urlFetcher;
    /**
     * Holds the latest register or auth request so shutdown can cancel it.
     */
    private ICancellable currentNetworkRequest = null;
    private DeviceAuth authToken;
    private ExecutorService refreshExecutor = Executors.newSingleThreadExecutor();
    /**
     * Volatile because network callbacks clear it on other threads, while refreshToken reads it
     * under its lock.
     */
    private volatile boolean isInProgress;
    private BaseUrl baseUrl;
    /**
     * Copy-on-write lets callbacks iterate the listeners while other threads add or remove them.
     */
    private CopyOnWriteArrayList<IOnAuthCompletedListener> onAuthCompletedListeners;

    private final IGeolocationController geolocationController;
    private final RequestFactory requestFactory;

    public JalterenAuthenticator(Context context,
                              IGeolocationController geolocationController) {
        this(context, geolocationController, new RequestFactory());
    }

    /**
     * Package-private so a RequestFactory can be injected; if parsing the stored token throws,
     * authToken stays null and the first getAuthToken call starts a refresh.
     */
    JalterenAuthenticator(Context context,
                       IGeolocationController geolocationController,
                       RequestFactory requestFactory) {
        try {
            authToken = DeviceAuth.tryParseStoredAuthToken();
        } catch (Exception e) {
            // Assume no stored tokens exists
            logger.debug("Stored auth token parsing threw an error, so assume there is nothing stored");
        }

        onAuthCompletedListeners = new CopyOnWriteArrayList<>();
        this.geolocationController = geolocationController;
        this.requestFactory = requestFactory;
    }

    /**
     * A listener is told at once when a valid token already exists, and is then kept for later
     * results; a null listener is ignored, and adding the same one twice notifies it twice.
     */
    public void addOnAuthCompleteListener(IOnAuthCompletedListener listener) {
        if (listener != null) {
            if (authToken != null && !authToken.isExpired()) {
                listener.onAuthCompleted(authToken.getEntity().token, authToken.getExpirationDate());
            }

            onAuthCompletedListeners.add(listener);
        }
    }

    public void removeOnAuthCompleteListener(IOnAuthCompletedListener listener) {
        onAuthCompletedListeners.remove(listener);
    }

    /**
     * Synchronized together with the flag check, so two threads cannot both see false and start
     * two flows.
     */
    public synchronized void refreshToken() {
        // refreshToken could be called from different threads, but only one refresh flow may run at a time
        if (isInProgress) {
            logger.debug("Refresh token operation is already in progress.");
        } else {
            logger.debug("Refreshing token.");
            isInProgress = true;
            // Start the chain of events here: base urls -> register -> auth. If we already have some stored baseUrls then
            // getBaseUrl proceeds directly to registration, if we do not - we will start network request.
            refreshExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    getBaseUrl();
                }
            });
        }
    }

    /**
     * Shares its lock with refreshToken; when base URLs are held in memory, it skips the network
     * and goes straight to registration.
     */
    private synchronized void getBaseUrl() {
        if (baseUrl == null) {
            logger.debug("Getting base URLs");
            // We do not have base URLs stored yet, start a network call to get them.
            urlFetcher = new JalterenUrlFetcher(new JalterenUrlFetcher.IUrlFetchListener() {
                @Override
                public void onUrlFetchSuccess(BaseUrl baseUrl) {
                    logger.debug("Received base URLs successfully.");
                    logger.trace("Response: {}", baseUrl);
                    // The URLs are kept in memory for getServerPath and persisted before
                    // registration, which reads the stored servers.
                    setBaseUrls(baseUrl);
                    UserPreferences.setRegistrationServer(baseUrl.getRegistrationUrl());
                    UserPreferences.setAuthenticationServer(baseUrl.getAuthenticationUrl());
                    UserPreferences.setRegion(baseUrl.getRegion());

                    // Now we can register the device (if necessary)
                    register();
                }

                @Override
                public void onUrlFetchFailed(VolleyError error) {
                    // The flag is cleared before listeners are notified, so a listener may call
                    // refreshToken again from onAuthError.
                    isInProgress = false;
                    for (IOnAuthCompletedListener listener : onAuthCompletedListeners) {
                        logger.error("Failed to get base urls: {}", error.toString());
                        listener.onAuthError(error);
                    }
                }
            }, geolocationController);
            urlFetcher.getBaseUrl();
        } else {
            // If baseUrls are already stored, avoid issuing another network request and proceed further
            register();
        }
    }

    /**
     * Clears the flag and cancels the fetch, the last request and the executor; after shutdownNow
     * the executor takes no new tasks.
     */
    public void shutdown() {
        logger.debug("Shutdown.");
        isInProgress = false;

        if (urlFetcher != null) {
            urlFetcher.cancel();
            urlFetcher = null;
        }

        if (currentNetworkRequest != null) {
            currentNetworkRequest.cancel();
        }

        if (refreshExecutor != null) {
            refreshExecutor.shutdownNow();
        }
    }

    /**
     * Registration runs only when no device id is stored, so after the first success later
     * refreshes go straight to auth.
     */
    private void register() {
        if (TextUtils.isEmpty(UserPreferences.getDeviceId())) {
            logger.debug("Starting device registration.");
            currentNetworkRequest = requestFactory.createDeviceRegisterRequest(new Response.Listener<DeviceRegister>() {
                @Override
                public void onResponse(DeviceRegister response) {
                    logger.debug("Device registered successfully.");
                    logger.trace("Response: {}.", response);
                    // The id is saved before auth starts, so a failed auth does not force a new
                    // registration.
                    UserPreferences.setDeviceId(response.getDeviceId());
                    // Now proceed with authentication
                    auth();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    logger.debug("Registration failed: {}.", error.toString());
                    isInProgress = false;
                    for (IOnAuthCompletedListener listener : onAuthCompletedListeners) {
                        listener.onAuthError(error);
                    }
                }
            }).execute();
        } else {
            // Device is already registered, go directly to authentication
            auth();
        }
    }

    private void auth() {
        logger.debug("Starting authentication.");
        currentNetworkRequest = requestFactory.createDeviceAuthRequest(new Response.Listener<DeviceAuth>() {
            // Wraps a message in a VolleyError, so both error paths reach listeners in the same
            // form.
            private void notifyError(String error) {
                notifyError(new VolleyError(error));
            }

            private void notifyError(VolleyError ve) {
                logger.error("Authentication failed: {}", ve.getMessage());
                // Clearing the token makes hasToken false and makes the next getAuthToken start a
                // new refresh.
                authToken = null;
                for (IOnAuthCompletedListener listener : onAuthCompletedListeners) {
                    listener.onAuthError(ve);
                }
            }

            @Override
            public void onResponse(DeviceAuth response) {
                logger.debug("Authentication complete");
                logger.trace("Response: {}.", response);
                // Cleared first, so the flag is reset on the expired, unsupported-region and
                // success paths alike.
                isInProgress = false;

                // The authToken is expired when return from the server.. something is wrong..
                if (response.isExpired()) {
                    notifyError("ERROR: Server returned already expired token! Something is wrong..");
                } else {
                    // Check first if the endpoints are available.
                    final boolean available = response.getEntity().parseEndPointsFromServer();

                    if (!available) {
                        // Clear the base URL's since the region is not supported.
                        clearStoredBaseUrls();
                        notifyError(AuthenticationException.getVolleyError(AuthenticationException.REGION_NOT_SUPPORTED));
                    } else {
                        // The token is kept only after its endpoints have been checked, then
                        // persisted with its UTC expiry before listeners hear of it.
                        authToken = response;
                        // Store the end-points in shared preferences
                        response.getEntity().storeEndPointsInUserPreferences();
                        UserPreferences.setAuthTokenExpireTime(authToken.getEntity().tokenExpireDateUTC);
                        UserPreferences.setAuthToken(authToken.getEntity().token);
                        for (IOnAuthCompletedListener listener : onAuthCompletedListeners) {
                            listener.onAuthCompleted(authToken.getEntity().token, authToken.getExpirationDate());
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isInProgress = false;
                logger.error("Authentication failed: {}", error.toString());
                for (IOnAuthCompletedListener listener : onAuthCompletedListeners) {
                    listener.onAuthError(error);
                }
            }
        }).execute();
    }

    /**
     * Returns null when there is no valid token and starts an async refresh; for example, with an
     * expired token it clears the base URLs, starts the chain and returns null, and the new token
     * then reaches the listeners.
     */
    public String getAuthToken() {
        logger.debug("getAuthToken");

        String authToken = null;
        if (this.authToken == null || this.authToken.isExpired()) {
            clearBaseUrlsIfAuthTokenExpired();
            refreshToken();
        } else {
            authToken = this.authToken.getEntity().token;
        }

        return authToken;
    }

    private void clearBaseUrlsIfAuthTokenExpired() {
        // Skipped while a flow is running, so that flow's base URLs are not wiped midway.
        if (authToken != null && authToken.isExpired() && !isInProgress) {
            // Clear base URLs so that re-requesting the token may get new urls.
            this.clearStoredBaseUrls();
        }
    }

    /**
     * Unlike getAuthTokenEntity, this also requires the token to be unexpired and its string to be
     * non-empty.
     */
    public final boolean hasToken() {
        return authToken != null && !authToken.isExpired() && !TextUtils.isEmpty(authToken.getEntity().token);
    }

    /**
     * BASE_URL comes from the default endpoint provider; REGISTER and AUTHENTICATE throw if their
     * URL is not set; service types read from the token and give null when there is no token; any
     * other type is logged and gives null.
     */
    public String getServerPath(ServerType serverType) {
        String serverPath = null;
        switch (serverType) {
            case BASE_URL:
                serverPath = DefaultEndpointProvider.getDefault().getGatewayLegacyUrl();
                break;
            case REGISTER:
                if (baseUrl != null) {
                    serverPath = baseUrl.getRegistrationUrl();
                }

                if (TextUtils.isEmpty(serverPath)) {
                    throw new AuthenticationException(AuthenticationException.REGISTRATION_SERVER_NOT_SET);
                }
                break;
            case AUTHENTICATE:
                if (baseUrl != null) {
                    serverPath = baseUrl.getAuthenticationUrl();
                }

                if (TextUtils.isEmpty(serverPath)) {
                    throw new AuthenticationException(AuthenticationException.AUTHENTICATION_SERVER_NOT_SET);
                }
                break;
            case MOBILE:
            case TTS:
            case ANALYTICS:
            case CAMERAS:
            case COMPOSITE_TILES:
            case DUST:
            case FUEL:
            case INCIDENTS:
            case PARKING:
            case SETTINGS:
            case TRAFFIC_STATE:
            case TRAVEL_DATA:
            case ROUTING:
            case TRIP_LIBRARY:
            case SERVICES:
                if (authToken == null) {
                    logger.warn("not authenticated!!!");
                } else {
                    serverPath = authToken.getEntity().getUrl(serverType);
                }
                break;
            default:
                logger.error("Unknown server configuration: {}", serverType);
                break;
        }

        return serverPath;
    }

    /**
     * Clears the in-memory base URLs and writes an empty string to every persisted server entry,
     * so the next refresh starts from the URL fetch.
     */
    public void clearStoredBaseUrls() {
        setBaseUrls(null);
        UserPreferences.setRegistrationServer("");
        UserPreferences.setAuthenticationServer("");
        UserPreferences.setRegion("");
        UserPreferences.setMobileServer("");
        UserPreferences.setTTSServer("");
        UserPreferences.setParkingServer("");
        UserPreferences.setFuelServer("");
        UserPreferences.setIncidentsServer("");
        UserPreferences.setDustServer("");
        UserPreferences.setSettingsServer("");
        UserPreferences.setAnalyticsServer("");
        UserPreferences.setCompositeTilesServer("");
        UserPreferences.setCamerasServer("");
        UserPreferences.setRoutingServer("");
        UserPreferences.setTravelDataServer("");
        UserPreferences.setTrafficStateServer("");
        UserPreferences.setTripLibraryServer("");
        UserPreferences.setServicesServer("");
    }

    /**
     * Event listener interface for Authentication events.
     */
    public interface IOnAuthCompletedListener {
        void onAuthCompleted(String authToken, Date expirationDate);

        void onAuthError(VolleyError error);
    }

    public void setAuthToken(DeviceAuth deviceToken) {
        this.authToken = deviceToken;
    }

    /**
     * Requires a token to be set, since it writes the date into the current authToken.
     */
    public void setTokenExpirationTime(Date value) {
        this.authToken.setExpirationDate(value);
    }

    /**
     * Returns the token string even when it has expired, with no refresh, unlike getAuthToken.
     */
    public String getAuthTokenEntity() {
        return this.authToken != null ? this.authToken.getEntity().token : null;
    }

    /**
     * Passing null makes the next refresh fetch the base URLs again.
     */
    public void setBaseUrls(BaseUrl baseUrl) {
        this.baseUrl = baseUrl;
    }

    public BaseUrl getBaseUrls() {
        return baseUrl;
    }
}
