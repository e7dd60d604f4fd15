package com.jalteren.sdk;

import android.Manifest;
import android.app.Application;
import android.preference.PreferenceManager;
import com.jalteren.stubserver.TrafficStubServer;
import org.robolectric.Shadows;

/** A host app for the SDK alone: grants location, points the SDK at the stand-in server, initializes it. */
public class SdkTestApp extends Application {
    static TrafficStubServer server;

    @Override
    public void onCreate() {
        super.onCreate();
        com.jalteren.android.app.StubServerApp.forgetSingletons();
        com.jalteren.android.app.StubServerApp.installProviders(this);
        if (server == null) server = TrafficStubServer.start();
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("com.jalteren.sdk.server", server.baseUrl()).commit();
        JalterenCore.initialize(this, new Configuration.Builder(this).build());
    }
}
