/*
 * Owns one lazily built instance of each SDK configuration section, all constructed from a shared
 * SdkConfigPreferences, and connects the internal section to the sync scheduler. Getters return
 * the cached section or build it on their first call. registerConfigListener subscribes this
 * manager to internal config changes and schedules the first sync; after that, each change to
 * SdkInternalConfig reschedules it. shutdown cancels sync, closes the sections already loaded and
 * clears every cache, so a later getter call builds a new section from the preferences.
 */
package com.jalteren.sdk.config;

import android.content.Context;

import com.jalteren.sdk.Shutdownable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides access to SDK configurable options.
 */
public class SdkConfigManager implements SdkConfigurationChangedListener, Shutdownable {

    public static final Logger LOG = LoggerFactory.getLogger(SdkConfigManager.class);

    /**
     * Has no public getter in this class; registerConfigListener reads it here, and shutdown
     * closes it like any other section.
     */
    public final LazyConfig<SdkInternalConfig> internalConfig =
            new LazyConfig<>(SdkInternalConfig.class);

    public final LazyConfig<NetworkingConfig> networkingConfig =
            new LazyConfig<>(NetworkingConfig.class);

    public final LazyConfig<IncidentsConfig> incidentsConfig =
            new LazyConfig<>(IncidentsConfig.class);
    public final LazyConfig<ItineraryConfig> itineraryConfig =
            new LazyConfig<>(ItineraryConfig.class);
    public final LazyConfig<RoutesConfig> routesConfig =
            new LazyConfig<>(RoutesConfig.class);

    public final LazyConfig<TrafficQualityConfig> trafficQualityConfig =
            new LazyConfig<>(TrafficQualityConfig.class);

    public final LazyConfig<TrafficTilesConfig> trafficTilesConfig =
            new LazyConfig<>(TrafficTilesConfig.class);

    public final LazyConfig<CamerasConfig> camerasConfig =
            new LazyConfig<>(CamerasConfig.class);

    public final LazyConfig<GasStationsConfig> gasStationsConfig =
            new LazyConfig<>(GasStationsConfig.class);

    public final LazyConfig<ParkingConfig> parkingConfig =
            new LazyConfig<>(ParkingConfig.class);

    public final LazyConfig<LocationSourceConfig> mapConfig =
            new LazyConfig<>(LocationSourceConfig.class);

    public final LazyConfig<LocationsManagerConfig> locationsManagerConfig =
            new LazyConfig<>(LocationsManagerConfig.class);

    public final LazyConfig<PhsConfig> dataStreamPolicyHolder =
            new LazyConfig<>(PhsConfig.class);

    public final LazyConfig<AlertsManagerConfig> alertsManagerConfig =
            new LazyConfig<>(AlertsManagerConfig.class);

    public final LazyConfig<AnalyticsConfig> analyticsConfig =
            new LazyConfig<>(AnalyticsConfig.class);

    public final LazyConfig<UserLocationConfig> userLocationConfig =
            new LazyConfig<>(UserLocationConfig.class);

    public final LazyConfig<DangerousSlowdownsConfig> dangerousSlowdownsConfig =
            new LazyConfig<>(DangerousSlowdownsConfig.class);

    public final LazyConfig<MobileStatsConfig> mobileStatsConfig =
            new LazyConfig<>(MobileStatsConfig.class);

    public final LazyConfig<DataStreamConfig> dataStreamConfig =
            new LazyConfig<>(DataStreamConfig.class);

    public final LazyConfig<NotificationConfig> notificationConfig =
            new LazyConfig<>(NotificationConfig.class);

    /**
     * Every LazyConfig is an inner class, so each one passes this single instance to its section's
     * constructor.
     */
    public final SdkConfigPreferences preferences;
    public final ConfigSyncScheduler syncScheduler;

    public SdkConfigManager(Context context) {
        // The default wiring builds the preferences and the scheduler from the same context.
        this(new SdkConfigPreferences(context), new ConfigSyncScheduler(context));
    }

    /**
     * Nothing is loaded or scheduled here; sections appear on the first getter call, and sync
     * starts only with registerConfigListener.
     */
    public SdkConfigManager(SdkConfigPreferences preferences, ConfigSyncScheduler syncScheduler) {
        this.preferences = preferences;
        this.syncScheduler = syncScheduler;
    }

    /**
     * @return received alerts settings.
     */
    public AlertsManagerConfig getAlertsManagerConfig() {
        // Like every getter here, returns the cached section, builds it on first use, or returns
        // null when construction failed.
        return alertsManagerConfig.get();
    }

    /**
     * @return analytics settings.
     */
    public AnalyticsConfig getAnalyticsConfig() {
        return analyticsConfig.get();
    }

    /**
     * @return traffic cameras settings.
     */
    public CamerasConfig getCamerasConfig() {
        return camerasConfig.get();
    }

    /**
     * @return dangerous slowdowns settings.
     */
    public DangerousSlowdownsConfig getDangerousSlowdownsConfig() {
        return dangerousSlowdownsConfig.get();
    }

    /**
     * @return data stream settings.
     */
    public DataStreamConfig getDataStreamConfig() {
        return dataStreamConfig.get();
    }

    /**
     * @return gas stations settings.
     */
    public GasStationsConfig getGasStationsConfig() {
        return gasStationsConfig.get();
    }

    /**
     * @return incidents settings.
     */
    public IncidentsConfig getIncidentsConfig() {
        return incidentsConfig.get();
    }

    /**
     * @return itinerary settings.
     */
    public ItineraryConfig getItineraryConfig() {
        return itineraryConfig.get();
    }

    /**
     * <p> Gets map settings.
     *
     * @return map settings.
     */
    public LocationSourceConfig getMapConfig() {
        return mapConfig.get();
    }

    /**
     * <p> Gets location manager configuration
     *
     * @return location manager config.
     */
    public LocationsManagerConfig getLocationsManagerConfig() {
        return locationsManagerConfig.get();
    }

    public MobileStatsConfig getMobileStatsConfig() {
        return mobileStatsConfig.get();
    }

    /**
     * Invoked after configuration change; initiates sync accordingly.
     *
     * @param changedSection Changed configuration section.
     */
    @Override
    public void onSdkConfigurationChanged(SdkConfigSection changedSection) {
        // Other sections are ignored. scheduleSync cancels both existing jobs first, so each
        // internal config change replaces the schedule with one that uses the new refresh
        // interval.
        if (changedSection instanceof SdkInternalConfig) {
            SdkInternalConfig internalConfig = (SdkInternalConfig) changedSection;
            syncScheduler.scheduleSync(internalConfig);
        }
    }

    /**
     * @return network connection settings.
     */
    public NetworkingConfig getNetworkingConfig() {
        return networkingConfig.get();
    }

    /**
     * @return notification settings.
     */
    public NotificationConfig getNotificationConfig() {
        return notificationConfig.get();
    }

    /**
     * @return parking settings.
     */
    public ParkingConfig getParkingConfig() {
        return parkingConfig.get();
    }

    /**
     * @return data stream policy settings.
     */
    public PhsConfig getDataStreamPolicy() {
        return dataStreamPolicyHolder.get();
    }

    /**
     * Stops synchronization and unloads all config sections.
     */
    @Override
    public void shutdown() {
        // Stop config synchronization.
        syncScheduler.cancelSync();

        // Unload all config sections.
        Field[] fields = SdkConfigManager.class.getDeclaredFields();
        // Reflection covers every field declared on SdkConfigManager, so a newly added LazyConfig
        // field is shut down without editing this method.
        for (Field field : fields) {
            // Only LazyConfig fields hold config sections.
            if (!field.getType().isAssignableFrom(LazyConfig.class)) {
                // Skips fields such as LOG and syncScheduler, because LazyConfig cannot be
                // assigned to their types.
                continue;
            }

            try {
                LazyConfig lazyConfig = (LazyConfig) field.get(this);
                // Only sections already built are closed, so shutdown never constructs a section
                // just to close it.
                if (lazyConfig.isLoaded()) {
                    // Returns the cached instance, since isLoaded has just confirmed that it is
                    // set.
                    SdkConfigSection section = lazyConfig.get();
                    section.close();
                }

                // Reset loaded config.
                lazyConfig.reset();
            } catch (IllegalAccessException e) {
                // Skip fields that cannot be read.
            }
        }
    }

    /**
     * @return route settings.
     */
    public RoutesConfig getRoutesConfig() {
        return routesConfig.get();
    }

    /**
     * @return traffic quality settings.
     */
    public TrafficQualityConfig getTrafficQualityConfig() {
        return trafficQualityConfig.get();
    }

    /**
     * @return traffic tiles settings.
     */
    public TrafficTilesConfig getTrafficTilesConfig() {
        return trafficTilesConfig.get();
    }

    public UserLocationConfig getUserLocationConfig() {
        return userLocationConfig.get();
    }

    /**
     * Registers listener of configuration changes.
     */
    public void registerConfigListener() {
        // get is called twice but returns the same cached section. Registering first means changes
        // made after this point reach onSdkConfigurationChanged.
        internalConfig.get().registerChangeListener(this);
        // the first sync is scheduled here; later ones follow the fetched refresh interval
        syncScheduler.scheduleSync(internalConfig.get());
    }

    /**
     * Creates a config section on first access.
     */
    public class LazyConfig<T extends SdkConfigSection> {

        /**
         * The class whose constructor taking SdkConfigPreferences is invoked reflectively, as
         * UserLocationConfig declares.
         */
        public final Class<T> configClass;
        /**
         * Null means not loaded; get sets it and reset clears it.
         */
        public T cachedValue;

        public LazyConfig(Class<T> configClass) {
            this.configClass = configClass;
        }

        /**
         * A failed construction leaves cachedValue null, so the next call tries again instead of
         * remembering the failure.
         */
        public T get() {
            if (cachedValue != null) {
                return cachedValue;

            }

            try {
                // Any exception, such as a missing constructor or one thrown inside it, is
                // swallowed by the catch below.
                Constructor<T> c = configClass.getDeclaredConstructor(SdkConfigPreferences.class);
                cachedValue = c.newInstance(preferences);
            } catch (Exception ex) {
                // The section stays unloaded and null is returned.
            }

            return cachedValue;
        }

        /**
         * Lets callers check for a built section without triggering its construction.
         */
        public boolean isLoaded() {
            return cachedValue != null;
        }

        public void reset() {
            // After a reset, the next get builds a new section instance.
            cachedValue = null;
        }
    }
}
