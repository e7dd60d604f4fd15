/*
 * Collects an app's identity, a device id and feature flags through a builder and freezes them
 * into an object the rest of the SDK reads. The Builder constructor fills the key, app id, package
 * name, version string and device id from the manifest, the package manager and secure settings.
 * Callers may then change flags before build(), which rejects a missing key or id and may register
 * the SdkConfigManager for updates and shutdown. The resulting object copies the builder's values
 * and hands out per-feature configs from that same manager. It creates a vehicle id lazily on
 * first request and replaces it each day on the main thread.
 */
package com.jalteren.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.jalteren.sdk.config.AlertsManagerConfig;
import com.jalteren.sdk.config.AnalyticsConfig;
import com.jalteren.sdk.config.CamerasConfig;
import com.jalteren.sdk.config.DangerousSlowdownsConfig;
import com.jalteren.sdk.config.DataStreamConfig;
import com.jalteren.sdk.config.GasStationsConfig;
import com.jalteren.sdk.config.IncidentsConfig;
import com.jalteren.sdk.config.ItineraryConfig;
import com.jalteren.sdk.config.LocationSourceConfig;
import com.jalteren.sdk.config.LocationsManagerConfig;
import com.jalteren.sdk.config.MobileStatsConfig;
import com.jalteren.sdk.config.NetworkingConfig;
import com.jalteren.sdk.config.NotificationConfig;
import com.jalteren.sdk.config.ParkingConfig;
import com.jalteren.sdk.config.PhsConfig;
import com.jalteren.sdk.config.RoutesConfig;
import com.jalteren.sdk.config.SdkConfigManager;
import com.jalteren.sdk.config.TrafficQualityConfig;
import com.jalteren.sdk.config.TrafficTilesConfig;
import com.jalteren.sdk.config.UserLocationConfig;
import com.jalteren.sdk.telephony.CallStateTracker;
import com.jalteren.sdk.telephony.ConnectivityMonitor;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Configuration {

    public static final Logger LOG = LoggerFactory.getLogger(Configuration.class);

    public static final class Builder {

        /**
         * Creates its own config manager and a call-state tracker over a connectivity monitor, all
         * tied to the given context; the second constructor lets those two be supplied directly.
         */
        public Builder(final Context context) {
            this(context, new SdkConfigManager(context),
                    new CallStateTracker(context, new ConnectivityMonitor(context)));
        }

        /**
         * The three fields are assigned before the load calls because the loaders read context
         * and, for the device id, deviceInfo. loadDeviceId has no try block, so an exception from
         * it fails construction, while the other loaders swallow theirs. The flag assignments
         * after them restate defaults, so setters called on the returned builder still decide the
         * final values.
         */
        public Builder(final Context context, final SdkConfigManager config, final CallStateTracker deviceInfo) {
            this.context = context;
            this.config = config;
            this.deviceInfo = deviceInfo;
            loadAppMetadata();
            loadPackageName();
            loadVersionName();
            loadDeviceId();
            this.calendarSyncEnabled = false;
            this.autoTelligentEnabled = false;
            this.locationLearningEnabled = false;
            this.analyticsCollectionEnabled = true;
            this.realTimePhsEnabled = false;
        }
        
        /**
         * Reads com.jalteren.appKey and com.jalteren.appId from the manifest meta-data. Any failure is
         * swallowed, such as no meta-data bundle or the package not being found. An absent key
         * leaves the field unchanged, so build() throws 15001 or 15002 if nothing set it.
         */
        public final void loadAppMetadata() {
            try {
                final PackageManager packageManager = context.getPackageManager();
                final String packageName = context.getPackageName();
                final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                final Bundle metaData = applicationInfo.metaData;

                final String key = metaData.getString("com.jalteren.appKey");
                // Only a non-null value overwrites the field, so calling this again after a key
                // was assigned keeps that key when the manifest lacks one.
                if (key != null) {
                    appKey = key;
                }

                final String appId = metaData.getString("com.jalteren.appId");
                if (appId != null) {
                    this.appId = appId;
                }

            } catch (Exception ex) {
            }
        }
        
        /**
         * The package name read here becomes the Configuration's appName.
         */
        public final void loadPackageName() {
            try {
                final String packageName = context.getPackageName();
                if (packageName != null) {
                    this.packageName = packageName;
                }

            } catch (Exception ex) {
            }
        }
        
        /**
         * Uses the integer versionCode, not versionName; any failure leaves appVersion at
         * "unknown".
         */
        public final void loadVersionName() {
            try {
                final String packageName = context.getPackageName();
                final PackageInfo pInfo = context.getPackageManager()
                                .getPackageInfo(packageName, 0);

                // For example, package com.example.app with versionCode 42 gives
                // "com.example.app.42".
                appVersion = String.format("%1$s.%2$s", pInfo.packageName, pInfo.versionCode);

            } catch (Exception ex) {
            }
        }

        /**
         * Both paths hash the chosen string with UUID.nameUUIDFromBytes, a name-based MD5 UUID, so
         * the same source string yields the same id on every run. When the fallback is null or
         * empty the field stays null, and createVehicleId later finds an id another way.
         */
        public final void loadDeviceId() {
            final String andoidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            
            // a missing android id or the fixed default value is replaced by the device info id
            UUID deviceId = null;
            if (andoidId == null || "9774d56d682e549c".equals(andoidId)) {
                final String fallbackId = deviceInfo.getDeviceId();
                if (!TextUtils.isEmpty(fallbackId)) {
                    deviceId = UUID
                            .nameUUIDFromBytes(fallbackId.getBytes(SdkConstants.CHARSET));
                }
            } else {
                deviceId = UUID.nameUUIDFromBytes(andoidId.getBytes(SdkConstants.CHARSET));
            }

            if (deviceId != null) {
                this.deviceId = deviceId.toString();
            }
        }
        
        /**
         * Each setter returns the builder so calls can be chained before build().
         */
        public Builder calendarSyncEnabled(final boolean isEnabled) {
            calendarSyncEnabled = isEnabled;
            return this;
        }

        public Builder locationLearningEnabled(final boolean isEnabled) {
            locationLearningEnabled = isEnabled;
            return this;
        }

        public Builder realTimePhsEnabled(final boolean isEnabled) {
            realTimePhsEnabled = isEnabled;
            return this;
        }

        /**
         * Stored as spotTrackingEnabled here but exposed on Configuration as
         * spotTrackingAvailable.
         */
        public Builder spotTrackingEnabled(final boolean isEnabled) {
            spotTrackingEnabled = isEnabled;
            return this;
        }

        /**
         * TextUtils.isEmpty treats null and "" alike, and the key is checked first, so a builder
         * missing both fails with 15001.
         */
        public Configuration build() {

            if(TextUtils.isEmpty(this.appKey)) {
                throw new ConfigurationException(15001);
            }

            if(TextUtils.isEmpty(this.appId)) {
                throw new ConfigurationException(15002);
            }

            // autoConfigureEnabled is true by default; in that case the shared SdkConfigManager
            // starts listening and is registered with ShutdownRegistry before the Configuration is
            // built around it.
            if (autoConfigureEnabled) {
                config.registerConfigListener();
                ShutdownRegistry.register(config);
            }
            return new Configuration(this);
        }

        public String appKey;
        /**
         * Kept when loadVersionName fails.
         */
        public String appVersion = "unknown";
        public String appId;
        public String packageName;
        /**
         * Null when neither the secure-settings id nor the deviceInfo fallback produced a value.
         */
        public String deviceId;
        
        public boolean realTimePhsEnabled;
        public boolean phsDataEnabled = true;
        public boolean analyticsCollectionEnabled = true;
        public boolean locationLearningEnabled;
        public boolean autoTelligentEnabled;
        public boolean autoConfigureEnabled = true;
        public boolean calendarSyncEnabled;
        public int calendarNotificationMinutes = 10;
        public boolean phsDataDefault = true;
        public boolean autoTelligentDefault = false;
        public boolean spotTrackingEnabled = true;
        public boolean userLocationMonitoringEnabled;

        public final Context context;
        public final CallStateTracker deviceInfo;

        /**
         * The same instance becomes Configuration.configs, so the registrations made in build()
         * apply to the object the config getters read from.
         */
        public final SdkConfigManager config;
    }

    /**
     * The static block adds the texts for codes 15001 to 15003 to the messages map inherited from
     * JalterenException. The int constructors look their text up by code.
     */
    public static final class ConfigurationException extends JalterenException {

        public ConfigurationException(final int code) {
            super(code);
        }

        /**
         * Takes a ready message and status directly instead of looking text up by code.
         */
        public ConfigurationException(final String message, final int status) {
            super(message, status);
        }

        static {
            messages.put(15001,
                "Application key is not set.");
            messages.put(15002,
                "Application ID is not set.");
            messages.put(15003,
                "Default calendar notification time must be between 0 and 60.");
        }
    }

    /**
     * Resolves a device-derived id in three steps: the configured deviceId, else the stored
     * installation id hash when UserPreferences is loaded, else a random UUID. If preferences are
     * loaded but hold no hash, the random UUID is saved so later calls reuse it; when they are not
     * loaded, the random value is not stored anywhere.
     */
    public String createVehicleId() {

        String deviceId = this.deviceId;
        if (TextUtils.isEmpty(deviceId)) {
            if (!UserPreferences.loaded()) {
                deviceId = UUID.randomUUID().toString();
            } else {
                deviceId = UserPreferences.getInstallationIdHash();
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = UUID.randomUUID().toString();
                    UserPreferences.setInstallationIdHash(deviceId);
                }
            }
        }

        // validates that deviceId is a UUID
        UUID.fromString(deviceId);

        // UUID.fromString above throws IllegalArgumentException for a string not in UUID form, and
        // that escapes to the caller. Each successful call returns a newly generated random UUID,
        // so every refresh gives vehicleId a different value.
        return UUID.randomUUID().toString();
    }

    // schedules a vehicle id refresh at the next 3 AM
    public void scheduleDailyRefresh() {

        // Builds today's 03:00:00 in the default time zone and moves it a day later when now is
        // not before it. At 14:20 the target becomes tomorrow 03:00, about 12 h 40 min away; at
        // 01:30 it stays today, 1 h 30 min away.
        Date now = new Date();
        Calendar earlyTomorrow = Calendar.getInstance();
        earlyTomorrow.setTime(now);
        earlyTomorrow.set(Calendar.HOUR_OF_DAY, 3);
        earlyTomorrow.set(Calendar.MINUTE, 0);
        earlyTomorrow.set(Calendar.SECOND, 0);

        if (!now.before(earlyTomorrow.getTime())) {
            earlyTomorrow.add(Calendar.DATE, 1);
        }

        Runnable action = new Runnable() {

            @Override
            public void run() {
                // Replaces the cached id with a new value from createVehicleId; a run at 03:00
                // computes its next target as the following day's 03:00.
                vehicleId = createVehicleId();
                // Each run schedules the next one. The chain stops once JalterenCore is no longer
                // initialized.
                if (JalterenCore.isInitialized()) {
                    scheduleDailyRefresh(); // refresh daily
                }
            }
        };

        // Posting to the main looper runs each refresh, and so each write of vehicleId, on the
        // main thread, whatever thread called this method.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(action, earlyTomorrow.getTimeInMillis() - now.getTime());
    }

    /**
     * The first call both creates the id and starts the daily refresh chain; later calls return
     * the cached value, which each refresh overwrites.
     */
    public String getVehicleId() {
        if (vehicleId == null) {
            vehicleId = createVehicleId();
            scheduleDailyRefresh();
        }

        return vehicleId;
    }

    public String getAppKey() {
        return appKey;
    }
    
    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDevicePlatform() {
        return "Android";
    }

    /**
     * Read from android.os.Build on every call, not captured at construction.
     */
    public String getDevicePlatformVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public String getDeviceManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    public String getSdkName() {
        return "JALTERENMobileSDK-Android";
    }

    public String getSdkVersion() {
        return "9.5";
    }

    public String getVersion() {
        return "9.5";
    }

    public boolean isLocationLearningEnabled() {
        return locationLearningEnabled;
    }

    public boolean isAutoTelligentEnabled() {
        return autoTelligentEnabled;
    }

    public boolean isPhsDataEnabled() {
        return phsDataEnabled;
    }

    public boolean isSpotTrackingAvailable() {
        return spotTrackingAvailable;
    }

    public boolean isRealTimePhsCollectionEnabled() {
        return realTimePhsEnabled;
    }

    public boolean isUserLocationMonitoringEnabled() {
        return userLocationMonitoringEnabled;
    }
    
    /**
     * Each config getter asks the shared SdkConfigManager at call time, so nothing is cached in
     * this object.
     */
    public IncidentsConfig getIncidentsConfig() {
        return configs.getIncidentsConfig();
    }
    public AlertsManagerConfig getAlertsManagerConfig() {
        return configs.getAlertsManagerConfig();
    }

    public AnalyticsConfig getAnalyticsConfig() {
        return configs.getAnalyticsConfig();
    }
    
    public NotificationConfig getNotificationConfig() {
        return configs.getNotificationConfig();
    }
    
    /**
     * The PHS settings come from the manager's data stream policy, a different manager method from
     * the one getDataStreamConfig uses.
     */
    public PhsConfig getPhsConfig() {
        return configs.getDataStreamPolicy();
    }

    /**
     * Location source settings are taken from the manager's map config.
     */
    public LocationSourceConfig getLocationSourceConfig() {
        return configs.getMapConfig();
    }
    
    public UserLocationConfig getUserLocationConfig() {
        return configs.getUserLocationConfig();
    }
    
    public LocationsManagerConfig getLocationsManagerConfig() {
        return configs.getLocationsManagerConfig();
    }

    public GasStationsConfig getGasStationsConfig() {
        return configs.getGasStationsConfig();
    }

    public ParkingConfig getParkingConfig() {
        return configs.getParkingConfig();
    }
    
    public MobileStatsConfig getMobileStatsConfig() {
        return configs.getMobileStatsConfig();
    }

    public TrafficQualityConfig getTrafficQualityConfig() {
        return configs.getTrafficQualityConfig();
    }

    public DangerousSlowdownsConfig getDangerousSlowdownsConfig() {
        return configs.getDangerousSlowdownsConfig();
    }
    
    public TrafficTilesConfig getTrafficTilesConfig() {
        return configs.getTrafficTilesConfig();
    }

    public ItineraryConfig getItineraryConfig() {
        return configs.getItineraryConfig();
    }

    public DataStreamConfig getDataStreamConfig() {
        return configs.getDataStreamConfig();
    }

    public CamerasConfig getCamerasConfig() {
        return configs.getCamerasConfig();
    }

    public RoutesConfig getRoutesConfig() {
        return configs.getRoutesConfig();
    }

    public NetworkingConfig getNetworkingConfig() {
        return configs.getNetworkingConfig();
    }

    public final String appKey;
    public final String appId;
    public final String appName;
    public final String deviceId;
    /**
     * Not final: set lazily by getVehicleId and overwritten by each daily refresh.
     */
    public String vehicleId;

    public final boolean locationLearningEnabled;
    public final boolean userLocationMonitoringEnabled;
    public final boolean analyticsCollectionEnabled;
    public final boolean phsDataEnabled;
    public final boolean autoTelligentEnabled;

    public final boolean spotTrackingAvailable;
    public final boolean realTimePhsEnabled;

    public final SdkConfigManager configs;

    public final String appVersion;

    public boolean isAnalyticsCollectionEnabled() {
        return analyticsCollectionEnabled;
    }

    /**
     * Copies the builder field by field. appName comes from packageName, and phsDataEnabled,
     * autoTelligentEnabled and spotTrackingAvailable come from phsDataDefault,
     * autoTelligentDefault and spotTrackingEnabled. Later changes to the builder's fields do not
     * reach the copied values, though configs is the builder's own manager object.
     */
    public Configuration(final Builder builder) {
        this.appKey = builder.appKey;
        this.appVersion = builder.appVersion;
        this.appId = builder.appId;
        this.appName = builder.packageName;
        this.deviceId = builder.deviceId;

        boolean calendarSyncEnabled = builder.calendarSyncEnabled;
        boolean phsDataEnabled = builder.phsDataEnabled;
        final int calendarNotificationMinutes = builder.calendarNotificationMinutes;
        boolean autoTelligentEnabled = builder.autoTelligentEnabled;
        this.locationLearningEnabled = builder.locationLearningEnabled;
        this.userLocationMonitoringEnabled = builder.userLocationMonitoringEnabled;
        this.analyticsCollectionEnabled = builder.analyticsCollectionEnabled;

        this.phsDataEnabled = builder.phsDataDefault;
        this.autoTelligentEnabled = builder.autoTelligentDefault;
        this.spotTrackingAvailable = builder.spotTrackingEnabled;

        boolean autoConfigureEnabled = builder.autoConfigureEnabled;
        this.realTimePhsEnabled = builder.realTimePhsEnabled;

        this.configs = builder.config;
    }
}
