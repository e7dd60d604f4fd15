package com.jalteren.classic;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
public class H18bExploreTest {
    @Test
    public void explore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        Activity landing = Classic.startFromSplash(app, 30000);
        String[] names = System.getProperty("acts", "com.jalteren.lib.activity.SettingsActivity").split(",");
        for (String n : names) {
            try {
                Intent i = new Intent().setClassName(app, n);
                Activity a = Classic.start(Class.forName(n).asSubclass(Activity.class), i).get();
                Classic.pass(500);
                System.out.println("EXPLORE OK " + n);
            } catch (Throwable t) {
                System.out.println("EXPLORE FAIL " + n + ": " + t);
                Throwable c = t; while (c.getCause() != null) c = c.getCause();
                System.out.println("  root: " + c);
                for (StackTraceElement e : c.getStackTrace()) if (e.getClassName().startsWith("com.jalteren")) { System.out.println("    at " + e); }
            }
        }
    }
}
