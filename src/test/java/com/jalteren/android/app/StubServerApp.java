package com.jalteren.android.app;

import android.preference.PreferenceManager;
import app.permission.PermissionResult;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.stubserver.TrafficStubServer;
import com.squareup.otto.Subscribe;

/** The app pointed at the stand-in server: starts TrafficStubServer and writes the SDK's server setting first. */
public class StubServerApp extends App {
    public TrafficStubServer server;

    @Override
    public void onCreate() {
        // a new process: no SDK state left over from an earlier test's application (its statics live on in the JVM)
        JalterenCore.reset();
        server = TrafficStubServer.start();
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("com.jalteren.sdk.server", server.baseUrl()).commit();
        // Picasso's own manifest entry, a content provider that hands it the context (not started under Robolectric)
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        super.onCreate();
    }

    /** Otto finds @Subscribe methods on the registered object's own class only: App's, re-declared here. */
    @Subscribe
    @Override
    public void onRequestPermissionsResultEvent(PermissionResult result) {
        super.onRequestPermissionsResultEvent(result);
    }

    /** The end of the process: the SDK's singletons go with it, so the next test starts afresh. */
    @Override
    public void onTerminate() {
        JalterenCore.reset();
        server.stop();
        super.onTerminate();
    }
}
