package com.jalteren.android.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalteren.android.app.ui.activities.FirstRunActivity;
import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.autotelligent.viewer.TripLogger;
import com.squareup.otto.Subscribe;

import app.analytics.CompositeAnalyticsTracker;
import app.di.AppComponentHolder;
import app.map.navigation.MapInitializer;
import app.model.Listener;
import app.permission.PermissionHelper;
import app.permission.PermissionResult;
import app.util.AppForegroundTracker;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The application. It installs the DI component, sets up the map engine and starts the SDK once
 * location permission is granted. The SDK's progress is posted on the app's event bus as
 * {@link JalterenCoreInitializedEvent} and {@link JalterenCoreReadyEvent}.
 */
public class App extends Application {
    public static final Logger LOGGER = LoggerFactory.getLogger(App.class);

    @Inject
    public Listener eventBus;

    public boolean preferencesChanged;

    /**
     * Posted on the app's event bus right after JalterenCore.initialize returned.
     */
    public static class JalterenCoreInitializedEvent {
    }

    /**
     * Posted on the app's event bus when the SDK reports it is ready (authenticated).
     */
    public static class JalterenCoreReadyEvent {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppComponentHolder.INSTANCE.set(new app.di.AppComponentImpl(this));
        AppComponentHolder.INSTANCE.main().inject(this);
        CompositeAnalyticsTracker.getInstance().initialize(this);
        TripLogger.INSTANCE.init(this);
        registerActivityLifecycleCallbacks(
                new AppForegroundTracker(AppComponentHolder.INSTANCE.main().mockLocationTracker()));
        MapInitializer.initialize(this);
        // Stays registered for the life of the process, so a later permission grant starts the SDK.
        eventBus.register(this);
        initializeJalterenCore();
    }

    /**
     * Starts the SDK unless it is running already. The SDK refuses to start without location
     * permission, so nothing happens until it has been granted.
     */
    public final void initializeJalterenCore() {
        if (JalterenCore.isInitialized() || !PermissionHelper.hasLocationPermissions(this)) {
            return;
        }
        // the SDK's location learning (AutoTelligent terminal detection) runs: the app shows learned places, and its
        // developer options the trip log that the detection writes
        final Configuration.Builder config = new Configuration.Builder(this).locationLearningEnabled(true);
        config.autoTelligentDefault = true;
        JalterenCore.initialize(this, config.build());
        eventBus.post(new JalterenCoreInitializedEvent());
        JalterenCore.addOnJalterenReadyListener(new JalterenCore.OnJalterenReadyListener() {
            @Override
            public void onJalterenReady() {
                eventBus.post(new JalterenCoreReadyEvent());
            }
        });
    }

    @Subscribe
    public void onRequestPermissionsResultEvent(PermissionResult result) {
        if (PermissionHelper.hasLocationPermissions(this)) {
            initializeJalterenCore();
        }
    }

    /**
     * Called by an activity restored without a running SDK (e.g. location permission was revoked
     * while the process was gone): restarts the app from the first-run screen in a new task, which
     * asks for the permission again and goes on once the SDK is ready.
     */
    public void restartFromFirstRun() {
        initializeJalterenCore();
        final Intent intent = new Intent(this, FirstRunActivity.class);
        intent.putExtra("extra_is_restart", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public void setPreferencesChanged(boolean preferencesChanged) {
        this.preferencesChanged = preferencesChanged;
    }

    /**
     * Version name from the package manager, or null if the package can't be read.
     */
    public static String getVersionName(Context context) {
        final PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : null;
    }

    /**
     * Version code from the package manager, or 0 if the package can't be read.
     */
    public static int getVersionCode(Context context) {
        final PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LOGGER.warn("Package info not found", e);
            return null;
        }
    }
}
