package com.jalteren.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;
import com.jalteren.lib.connectedservices.CsDataStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The classic app's start: Application -> splash (device auth token from the server) -> landing page filled from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
public class ClassicStartTest {
    @Test
    public void splashAuthenticatesAndOpensTrafficNewsWithIncidentsNearTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);

        Activity landing = Classic.startFromSplash(app, 30000);

        assertEquals("com.jalteren.lib.activity.TrafficNewsActivity", landing.getClass().getName());
        assertTrue("the device has a CS auth token", CsDataStore.getInstance().hasAuthToken());
        // The seed incident on I-5 at Mercer St (1.5 km from the device) shows in the incidents section.
        View section = landing.findViewById(app.getResources().getIdentifier("incidents_section", "id", app.getPackageName()));
        assertNotNull(section);
        assertTrue("incidents from the server are listed", Classic.await(15000,
                () -> Classic.findText(section, t -> t.toString().contains("I-5")) != null));
    }

    @Test
    public void aSplashClosedWhileWaitingForLocationShowsNoDialogLater() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location services off, no fix (none left by the test before) and the stored token expired: the splash
        // waits 15 s for a fix, and the user leaves it before then.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.jalteren.lib.core.LocationService.class, "currentLocation", null);
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "");
        Classic.prepareLocationService(app);
        assertTrue(Classic.await(15000, () -> CsDataStore.getInstance().hasAuthToken()));
        CsDataStore.getInstance().setAuthTokenExpireTimeMs(1);
        Classic.start(com.jalteren.traffic.TrafficSplashActivity.class, new android.content.Intent()).pause().stop().destroy();
        Classic.pass(16000);
        assertNull("the closed splash shows no dialog", Classic.dialogText(org.robolectric.shadows.ShadowDialog.getLatestDialog()));
    }
}
