package com.jalteren.classic;

import android.Manifest;
import android.preference.PreferenceManager;
import com.jalteren.stubserver.TrafficStubServer;
import jalteren.android.ui.JalterenTrafficApplication;
import org.robolectric.Shadows;

/**
 * The classic app pointed at the stand-in server: starts TrafficStubServer and writes the server settings
 * (classic ServerInfo keys and the SDK's server) before JalterenTrafficApplication.onCreate runs. Location was
 * granted by the user earlier (the SDK refuses to start without it), as the system dialog would.
 */
public class ClassicStubApp extends JalterenTrafficApplication {
    public static TrafficStubServer server;

    @Override
    public void onCreate() {
        com.jalteren.android.app.StubServerApp.forgetSingletons();
        com.jalteren.android.app.StubServerApp.installProviders(this);
        if (server != null) server.stop(); // an earlier test's stand-in server: each test starts with the seed data alone
        server = TrafficStubServer.start();
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("com.jalteren.lib.csServer", server.baseUrl() + TrafficStubServer.CS)
                .putString("com.jalteren.lib.azureUrl", server.baseUrl() + TrafficStubServer.MOSI_JSON)
                .putString("com.jalteren.lib.placesServer", server.baseUrl())
                .putString("com.jalteren.sdk.server", server.baseUrl())
                .commit();
        super.onCreate();
    }
}
