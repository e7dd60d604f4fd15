/*
 * Holds the SDK configuration, restored from preferences at construction and refreshed from the
 * server once the stored copy is at least four hours old. Each section getter checks expiry first,
 * which may start a fetch. A successful response replaces the held config, records and persists
 * the retrieval time, and notifies the optional change listener. The getter then returns the
 * matching section, or that section's defaults when the verifier rejects it. The pending-request
 * handle keeps a new fetch from starting while one is outstanding, and shutdown cancels it.
 */
package com.jalteren.sdk;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.model.SdkConfig;
import com.jalteren.sdk.model.SdkConfigCollection;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.TimeVariant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdkConfigManager {

    private static final Logger logger = LoggerFactory.getLogger(SdkConfigManager.class);
    /**
     * Created lazily by getInstance; volatile so the double-checked locking there hands other
     * threads a fully constructed manager.
     */
    private static volatile SdkConfigManager instance;

    private ISdkConfigChangeListener configListener;
    /**
     * Decides whether each section is usable; with a null verifier every section getter returns
     * defaults.
     */
    private ISdkConfigVerifier configVerifier;

    /**
     * Handle of the fetch in progress, or null when none is running; requestConfig starts a fetch
     * only while it is null, and both response paths clear it.
     */
    private ICancellable sdkConfigRequest;
    /**
     * Milliseconds from TimeVariant; -1 means not yet loaded, and configExpired then reads the
     * persisted value.
     */
    private long lastConfigRefreshTimestamp = -1;

    private final RequestFactory requestFactory;

    private SdkConfig sdkConfig;

    /**
     * Called after each fetch, with the new config and a null error on success, or a null config
     * and the Volley error on failure.
     */
    public interface ISdkConfigChangeListener {
        void onConfigChanged(SdkConfig sdkConfig, VolleyError error);
    }

    SdkConfigManager(RequestFactory requestFactory) {
        this(requestFactory, new DefaultSdkConfigVerifier());
    }

    SdkConfigManager(RequestFactory requestFactory,
                     ISdkConfigVerifier configVerifier) {

        this.requestFactory = requestFactory;
        this.configVerifier = configVerifier;

        // Restoring here lets the getters answer from the last persisted config before any fetch
        // has completed.
        sdkConfig = SdkConfigPreferences.restoreSdkConfig();
    }

    /**
     * The outer check skips the lock once the instance exists, and the inner check stops two
     * threads that both saw null from building two managers.
     */
    static final SdkConfigManager getInstance() {

        if (instance == null) {
            synchronized (SdkConfigManager.class) {
                if (instance == null) {
                    instance = new SdkConfigManager(new RequestFactory());
                }
            }
        }

        return instance;
    }

    private synchronized void requestConfig() {

        if (sdkConfigRequest == null) {
            logger.debug("Get Configuration");

            IJalterenRequest request =
                    requestFactory.createGetSdkConfigurationRequest(
                            new Response.Listener<SdkConfigCollection>() {
                                @Override
                                public void onResponse(SdkConfigCollection configResult) {
                                    logger.debug("Get Configuration SUCCESS");
                                    // Completing first means the held config, timestamp and
                                    // persisted copy are updated before the listener runs. The
                                    // listener receives the raw response value, while
                                    // completeConfigRequest substitutes defaults for a null one.
                                    completeConfigRequest(configResult.getSdkConfig());
                                    if (configListener != null) {
                                        configListener.onConfigChanged(
                                            configResult.getSdkConfig(), null);
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    logger.debug("Get Configuration FAILED");
                                    // The timestamp is left unchanged, so the config stays expired
                                    // and the next getter call tries again.
                                    sdkConfigRequest = null;
                                    if (configListener != null) {
                                        configListener.onConfigChanged(null, error);
                                    }
                                }
                            });

            sdkConfigRequest = request.execute();

        } else {
            logger.debug("Get Configuration in progress - SKIPPING");
        }
    }

    private void refreshConfigIfExpired() {
        if (configExpired()) {
            requestConfig();
        }
    }

    /**
     * Loads the persisted retrieval time on first use or after shutdown, then compares the elapsed
     * milliseconds with the four-hour limit.
     */
    public boolean configExpired() {

        if (lastConfigRefreshTimestamp == -1) {
            lastConfigRefreshTimestamp = SdkConfigPreferences.getSdkConfigRetrievedTime();
        }

        // Example: a stored time of 1,000 and a current time of 14,401,000 differ by exactly
        // 14,400,000, which the >= check treats as expired.
        long currentTimestamp = TimeVariant.get().getCurrentTimeMillis();
        // Config expires four hours after it was retrieved.
        return (currentTimestamp - lastConfigRefreshTimestamp) >= 14400000L;
    }

    /**
     * The refresh only starts a fetch, and the held config changes when its response listener
     * runs, so this call can still return the older section. Every section getter below follows
     * the same steps: refresh, read, verify, default.
     */
    public SdkConfig.CamerasConfig getCamerasConfig() {

        refreshConfigIfExpired();

        SdkConfig.CamerasConfig retSdkConfig = sdkConfig.getCamerasConfig();
        // A rejected section, or any section when no verifier is set, is replaced by that
        // section's built-in defaults.
        if (!verifyConfigIsValid(retSdkConfig)) {
            retSdkConfig = SdkConfig.CamerasConfig.getDefaultConfig();
        }

        return retSdkConfig;
    }

    public SdkConfig.NetworkingConfig getNetworkingConfig() {

        refreshConfigIfExpired();

        SdkConfig.NetworkingConfig retSdkConfig = sdkConfig.getNetworkingConfig();
        if (!verifyConfigIsValid(retSdkConfig)) {
            retSdkConfig = SdkConfig.NetworkingConfig.getDefaultConfig();
        }

        return retSdkConfig;
    }

    public SdkConfig.LocationsManagerConfig getLocationsManagerConfig() {

        refreshConfigIfExpired();

        SdkConfig.LocationsManagerConfig retSdkConfig = sdkConfig.getLocationsManagerConfig();
        if (!verifyConfigIsValid(retSdkConfig)) {
            retSdkConfig = SdkConfig.LocationsManagerConfig.getDefaultConfig();
        }

        return retSdkConfig;
    }

    public SdkConfig.IncidentsConfig getIncidentsConfig() {

        refreshConfigIfExpired();

        SdkConfig.IncidentsConfig retSdkConfig = sdkConfig.getIncidentsConfig();
        if (!verifyConfigIsValid(retSdkConfig)) {
            retSdkConfig = SdkConfig.IncidentsConfig.getDefaultConfig();
        }

        return retSdkConfig;
    }

    public SdkConfig.RoutesConfig getRoutesConfig() {

        refreshConfigIfExpired();

        SdkConfig.RoutesConfig retSdkConfig = sdkConfig.getRoutesConfig();
        if (!verifyConfigIsValid(retSdkConfig)) {
            retSdkConfig = SdkConfig.RoutesConfig.getDefaultConfig();
        }

        return retSdkConfig;
    }

    public SdkConfig.TrafficQualityConfig getTrafficQualityConfig() {

        refreshConfigIfExpired();

        SdkConfig.TrafficQualityConfig retSdkConfig = sdkConfig.getTrafficQualityConfig();
        if (!verifyConfigIsValid(retSdkConfig)) {
            retSdkConfig = SdkConfig.TrafficQualityConfig.getDefaultConfig();
        }

        return retSdkConfig;
    }

    public SdkConfig.TrafficTilesConfig getTrafficTilesConfig() {

        refreshConfigIfExpired();

        SdkConfig.TrafficTilesConfig retSdkConfig = sdkConfig.getTrafficTilesConfig();
        if (!verifyConfigIsValid(retSdkConfig)) {
            retSdkConfig = SdkConfig.TrafficTilesConfig.getDefaultConfig();
        }

        return retSdkConfig;
    }

    public SdkConfig.GasStationsConfig getGasStationsConfig() {

        refreshConfigIfExpired();

        SdkConfig.GasStationsConfig retSdkConfig = sdkConfig.getGasStationsConfig();
        if (!verifyConfigIsValid(retSdkConfig)) {
            retSdkConfig = SdkConfig.GasStationsConfig.getDefaultConfig();
        }

        return retSdkConfig;
    }

    public SdkConfig.ParkingConfig getParkingConfig() {

        refreshConfigIfExpired();

        SdkConfig.ParkingConfig retSdkConfig = sdkConfig.getParkingConfig();
        if (!verifyConfigIsValid(retSdkConfig)) {
            retSdkConfig = SdkConfig.ParkingConfig.getDefaultConfig();
        }

        return retSdkConfig;
    }

    public SdkConfig.LocationSourceConfig getLocationsSourceConfig() {

        refreshConfigIfExpired();

        SdkConfig.LocationSourceConfig retSdkConfig = sdkConfig.getLocationSourceConfig();
        if (!verifyConfigIsValid(retSdkConfig)) {
            retSdkConfig = SdkConfig.LocationSourceConfig.getDefaultConfig();
        }

        return retSdkConfig;
    }

    public SdkConfig.PhsConfig getPhsConfig() {
        refreshConfigIfExpired();
        SdkConfig.PhsConfig retSdkConfig = sdkConfig.getPhsConfig();
        if (!verifyConfigIsValid(retSdkConfig)) {
            retSdkConfig = SdkConfig.PhsConfig.getDefaultConfig();
        }

        return retSdkConfig;
    }

    public SdkConfig.SmartAlertsConfig getSmartAlertsConfig() {

        refreshConfigIfExpired();

        SdkConfig.SmartAlertsConfig retSdkConfig = sdkConfig.getSmartAlertsConfig();
        if (!verifyConfigIsValid(retSdkConfig)) {
            retSdkConfig = SdkConfig.SmartAlertsConfig.getDefaultConfig();
        }

        return retSdkConfig;
    }

    public SdkConfig.AnalyticsConfig getAnalyticsConfig() {

        refreshConfigIfExpired();

        SdkConfig.AnalyticsConfig retSdkConfig = sdkConfig.getAnalyticsConfig();
        if (!verifyConfigIsValid(retSdkConfig)) {
            retSdkConfig = SdkConfig.AnalyticsConfig.getDefaultConfig();
        }

        return retSdkConfig;
    }

    /**
     * Returns the held config as is, without the expiry check or verification that the section
     * getters apply.
     */
    public SdkConfig getSdkConfigInstance() {
        return sdkConfig;
    }

    /**
     * Runs on a successful fetch. It stores the config, stamps the retrieval time and persists
     * both, so a later construction restores them together. It then clears the pending handle so
     * the next fetch can start.
     */
    private void completeConfigRequest(SdkConfig sdkConfig) {

        logger.debug("complete SDK config request: " + sdkConfig);


        // A response with no config falls back to the full default config, so the getters never
        // read sections from null.
        if (sdkConfig == null) {
            sdkConfig = SdkConfig.getDefaultConfig();
        }

        this.sdkConfig = sdkConfig;

        lastConfigRefreshTimestamp = TimeVariant.get().getCurrentTimeMillis();
        SdkConfigPreferences.storeSdkConfig(sdkConfig, lastConfigRefreshTimestamp);

        this.sdkConfigRequest = null;
    }

    /**
     * Returns false when no verifier is set, which the getters treat as invalid.
     */
    private boolean verifyConfigIsValid(SdkConfig.ISdkConfig sdkConfig) {
        return configVerifier != null && configVerifier.isIndividualConfigValid(sdkConfig);
    }

    /**
     * Resetting the timestamp to -1 makes configExpired reload the persisted time on its next
     * call. Cancelling and clearing the handle lets a later getter start a new fetch.
     */
    public void shutdown() {

        lastConfigRefreshTimestamp = -1;

        if (sdkConfigRequest != null) {
            sdkConfigRequest.cancel();
            sdkConfigRequest = null;
        }
    }

    public static final class SdkConfigManagerException extends JalterenException {

        private static final int BASE_ERROR_CODE = 15000;
        private static final long serialVersionUID = 1L;

        SdkConfigManagerException(int error) {
            super(error);
        }

        SdkConfigManagerException(final String message, int error) {
            super(message, error);
        }
    }
}
