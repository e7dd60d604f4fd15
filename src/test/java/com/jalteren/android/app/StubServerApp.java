package com.jalteren.android.app;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.preference.PreferenceManager;
import app.permission.PermissionResult;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.tools.leaderboard.AvatarDataAdapter;
import com.jalteren.sdk.tools.leaderboard.EventDataAdapter;
import com.jalteren.stubserver.TrafficStubServer;
import com.squareup.otto.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The app pointed at the stand-in server: starts TrafficStubServer and writes the SDK's, geocoding, Places and avatar server settings first. */
public class StubServerApp extends App {
    public TrafficStubServer server;

    @Override
    public void onCreate() {
        // a new process: no SDK, WorkManager, analytics or PHS state left over from an earlier test's application (its
        // statics live on in the JVM); the SDK's reset cancels its work on this process's WorkManager
        app.analytics.CompositeAnalyticsTracker.instance = null;
        com.jalteren.sdk.phs.PhsManager.instance = null;
        installProviders(this);
        JalterenCore.reset();
        // the leaderboard's avatar and event databases: opened afresh in this app's files
        AvatarDataAdapter.DatabaseHelper.instance = null;
        AvatarDataAdapter.DatabaseHelper.referenceCounter = null;
        EventDataAdapter.DatabaseHelper.instance = null;
        EventDataAdapter.DatabaseHelper.referenceHolder = null;
        server = TrafficStubServer.start();
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("com.jalteren.sdk.server", server.baseUrl())
                .putString("com.jalteren.android.app.geocodeServer", server.baseUrl())
                .putString("com.google.android.libraries.places.server", server.baseUrl())
                .putString("com.jalteren.sdk.tools.leaderboard.avatarServer", server.baseUrl() + "/leaderboardavatar").commit();
        super.onCreate();
    }

    /**
     * The system creates the manifest's content providers (WorkManager's initializer among them) before
     * Application.onCreate; Robolectric creates one only when its authority is asked for. The WorkManager of an
     * earlier test's application goes first.
     */
    public static void installProviders(Application app) {
        ReflectionHelpers.setStaticField(androidx.work.impl.WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(androidx.work.impl.constraints.trackers.Trackers.class, "sInstance", null);
        try {
            for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Otto finds @Subscribe methods on the registered object's own class only: App's, re-declared here. */
    @Subscribe
    @Override
    public void onRequestPermissionsResultEvent(PermissionResult result) {
        super.onRequestPermissionsResultEvent(result);
    }

    /** The end of the process (and of this install): its work and the SDK's singletons go with it. */
    @Override
    public void onTerminate() {
        androidx.work.WorkManager.getInstance(this).cancelAllWork();
        JalterenCore.reset();
        server.stop();
        super.onTerminate();
    }
}
