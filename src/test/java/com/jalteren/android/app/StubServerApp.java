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

/** The app pointed at the stand-in server: starts TrafficStubServer and writes the SDK's, geocoding, Places, map feedback and avatar server settings first. */
public class StubServerApp extends App {
    public TrafficStubServer server;

    @Override
    public void onCreate() {
        // a new process: no SDK, WorkManager or other state left over from an earlier test's application (its statics
        // live on in the JVM); the SDK's reset cancels its work on this process's WorkManager
        installProviders(this);
        forgetSingletons();
        server = TrafficStubServer.start();
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("com.jalteren.sdk.server", server.baseUrl())
                .putString("com.jalteren.android.app.geocodeServer", server.baseUrl())
                .putString("com.jalteren.android.app.feedbackServer", server.baseUrl())
                .putString("com.google.android.libraries.places.server", server.baseUrl())
                .putString("com.jalteren.sdk.tools.leaderboard.avatarServer", server.baseUrl() + "/leaderboardavatar").commit();
        super.onCreate();
    }

    /**
     * A new process holds none of the singletons of an earlier test's application (Robolectric keeps the JVM's
     * statics): the SDK is reset, and the SDK's, the app's and the classic app's singletons (shut down with that
     * application, bound to its context, its preferences and its databases) are dropped; each is made again on use.
     */
    public static void forgetSingletons() {
        JalterenCore.reset();
        for (Class<?> c : new Class<?>[]{com.jalteren.sdk.GeolocationController.class, com.jalteren.sdk.ui.location.LocationSource.class,
                com.jalteren.sdk.datastream.DataStreamStore.DataStreamOpenHelper.class, com.jalteren.sdk.autotelligent.terminals.GeolocationDispatcher.class,
                com.jalteren.sdk.phs.PhsManager.class, com.jalteren.sdk.transport.RequestExecutor.class,
                com.jalteren.sdk.transport.RequestManager.class, com.jalteren.sdk.tools.edust.LocationSource.class,
                com.jalteren.sdk.tools.leaderboard.LeaderboardService.class, com.jalteren.sdk.tools.leaderboard.AvatarDataAdapter.DatabaseHelper.class,
                com.jalteren.sdk.tools.leaderboard.EventDataAdapter.DatabaseHelper.class, app.speech.SpeechService.class,
                app.analytics.CompositeAnalyticsTracker.class, com.jalteren.lib.route.custom.CustomRouteNotificationPopup.class,
                com.jalteren.lib.route.custom.CustomRouteManager.class, com.jalteren.lib.route.dynamic.DynamicRouteManager.class,
                com.jalteren.lib.connectedservices.CsHttpExecutor.class, com.jalteren.lib.tile.traffic.TrafficTileCache.class,
                com.jalteren.lib.push.pretrip.notification.PreTripNotificationManager.class, com.jalteren.lib.authentication.JalterenAuthenticator.class,
                com.jalteren.lib.announcements.AnnouncementManager.class, com.jalteren.lib.trafficnews.incidents.IncidentsCache.class,
                com.jalteren.autolink.AutolinkController.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(com.jalteren.sdk.autotelligent.terminals.TerminalLogStore.LogDatabaseHelper.class, "sharedInstance", null);
        ReflectionHelpers.setStaticField(com.jalteren.lib.location.LocationsManagerAdapter.class, "locationManagerInstance", null);
        ReflectionHelpers.setStaticField(com.jalteren.lib.connectedservices.CsDataStore.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(com.jalteren.lib.connectedservices.ServerInfo.class, "currentServerInfo", null);
        ReflectionHelpers.setStaticField(com.jalteren.sdk.utils.UserPreferences.class, "preferences", null);
        // the leaderboard's avatar and event databases, opened afresh in this app's files
        AvatarDataAdapter.DatabaseHelper.referenceCounter = null;
        EventDataAdapter.DatabaseHelper.referenceHolder = null;
        // the classic app's preferences holder and location service
        ReflectionHelpers.setStaticField(com.jalteren.lib.BasePreferences.class, "settings", null);
        ReflectionHelpers.setStaticField(com.jalteren.lib.BasePreferences.class, "editor", null);
        ReflectionHelpers.setStaticField(com.jalteren.lib.core.IBaseInterface.BaseServices.class, "sLocationService", null);
        // ButterKnife's click debouncing: a click re-enables clicks by a message on the main looper, cleared at a test's end
        ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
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
