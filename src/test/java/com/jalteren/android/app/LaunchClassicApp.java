package com.jalteren.android.app;

import android.app.Activity;
import android.app.Application;
import com.jalteren.classic.Classic;
import com.jalteren.classic.ClassicStubApp;
import com.jalteren.classic.PlayServicesInstalled;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the classic app on the host, as a user would: mvn -q test -Dtest=LaunchClassicApp [-Dwait=8000] [-Dlog=true]
 * JalterenTrafficApplication (against the stand-in server) -> TrafficSplashActivity (device auth token) -> the
 * landing page (TrafficNewsActivity); the device stands in Seattle. Prints the landing page's view tree, saves a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ClassicStubApp.class, shadows = PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
public class LaunchClassicApp {
    @Test
    public void launch() throws Exception {
        if (Boolean.getBoolean("log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        Activity landing = Classic.startFromSplash(app, 30000);
        // The sections load from the server after the page opens.
        Classic.pass(Long.getLong("wait", 8000));
        LaunchApp.print(app, landing);
    }
}
