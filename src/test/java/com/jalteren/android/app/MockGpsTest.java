package com.jalteren.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import app.di.AppComponentHolder;
import app.di.AppComponentImpl;
import app.ui.settings.MapPreferences;
import app.ui.settings.UpsPreferenceHolder;
import com.jalteren.sdk.GeolocationController;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The remote setting mock_location, with the fake-GPS app installed, puts the device where it says. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class MockGpsTest {

    @Test
    public void theRemoteMockLocationReachesTheSdkThroughTheFakeGpsApp() throws Exception {
        Launcher.grantPermissions = true;
        Launcher.deviceLocation = AppStartTest.SEATTLE;
        App app = (App) RuntimeEnvironment.getApplication();
        PackageInfo fakeGps = new PackageInfo();
        fakeGps.packageName = "com.lexa.fakegps";
        fakeGps.applicationInfo = new ApplicationInfo();
        fakeGps.applicationInfo.packageName = "com.lexa.fakegps";
        shadowOf(app.getPackageManager()).installPackage(fakeGps);

        // a slip in the remote setting (not "lat,lon"): when the app comes to the foreground the mock is stopped
        MapPreferences remote = ((AppComponentImpl) AppComponentHolder.INSTANCE.main()).remotePreferencesProvider.get();
        remote.putStringPref("mock_location", "47.6205;-122.3493");
        AppStartTest.firstRun();
        assertEquals("com.lexa.fakegps.STOP", shadowOf(app).getNextStoppedService().getAction());
        assertNull(fakeGpsStart(app));

        // the setting is mended and downloaded again: the fake-GPS app is asked to report the Space Needle
        remote.putStringPref("mock_location", "47.6205,-122.3493");
        app.eventBus.post(new UpsPreferenceHolder());
        Intent start = fakeGpsStart(app);
        assertNotNull(start);
        assertEquals(47.6205, start.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(-122.3493, start.getDoubleExtra("long", 0), 1e-9);

        // the fake-GPS app (outside this app) reports that position as the device's fix; the SDK hears it
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(start.getDoubleExtra("lat", 0));
        fix.setLongitude(start.getDoubleExtra("long", 0));
        fix.setAccuracy(1);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(47.6205, GeolocationController.getInstance().getLastKnownLocation().getLatitude(), 1e-9);
        assertEquals(-122.3493, GeolocationController.getInstance().getLastKnownLocation().getLongitude(), 1e-9);
    }

    /** The next start request the app sent to the fake-GPS app's service, or null. */
    static Intent fakeGpsStart(Context app) {
        Intent next;
        while ((next = shadowOf((android.app.Application) app).getNextStartedService()) != null) {
            if ("com.lexa.fakegps.START".equals(next.getAction())) return next;
        }
        return null;
    }
}
