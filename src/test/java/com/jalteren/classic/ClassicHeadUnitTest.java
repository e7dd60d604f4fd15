package com.jalteren.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import com.jalteren.autolink.AutolinkController;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.CsDataStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** C13: a connect attempt to the car binds the head-unit (HAP) service that answers the name the app configures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
public class ClassicHeadUnitTest {
    @Test
    public void aConnectAttemptBindsTheConfiguredHeadUnitService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        assertTrue("the app started", Classic.await(20000, () -> CsDataStore.getInstance().hasAuthToken()));
        // At start the car's head-unit app was not on the phone: nothing was bound.
        assertEquals(0, hapBindings(app));

        // The head-unit app is installed; its service answers the configured name.
        ComponentName hap = new ComponentName("com.nissan.hap", "com.nissan.hap.HapService");
        IntentFilter filter = new IntentFilter(app.getString(R.string.nissan_hap_app_name));
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(hap);
        shadowOf(app.getPackageManager()).addIntentFilterForService(hap, filter);

        AutolinkController.getInstance().connect();
        assertEquals("the next connect attempt binds the head-unit service", 1, hapBindings(app));
    }

    private static long hapBindings(Application app) {
        return shadowOf(app).getBoundServiceConnections().stream().filter(c -> c.getClass().getSimpleName().equals("HAPServiceConnection")).count();
    }
}
