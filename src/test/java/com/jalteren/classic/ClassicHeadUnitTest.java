package com.jalteren.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import com.jalteren.autolink.AutolinkController;
import com.jalteren.autolink.nissan.HAPService;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.CsDataStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A connect attempt to the car binds the head-unit (HAP) service that answers the name the app configures; the
 * head unit is then connected and its commands are answered from the SDK, the replies reaching the car's service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
public class ClassicHeadUnitTest {
    @Test
    public void aConnectAttemptConnectsTheConfiguredHeadUnitServiceWhichGetsItsAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        assertTrue("the app started", Classic.await(20000, () -> CsDataStore.getInstance().hasAuthToken()));
        // At start the car's head-unit app was not on the phone: nothing was bound.
        assertEquals(0, hapBindings(app));

        // The head-unit app is installed (the stand-in car service); its service answers the configured name.
        ComponentName hap = new ComponentName("com.nissan.hap", "com.nissan.hap.HapService");
        IntentFilter filter = new IntentFilter(app.getString(R.string.nissan_hap_app_name));
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(hap);
        shadowOf(app.getPackageManager()).addIntentFilterForService(hap, filter);
        HAPService car = Robolectric.setupService(HAPService.class);
        Intent bind = new Intent(filter.getAction(0)).setComponent(hap);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, hap, car.onBind(bind));

        AutolinkController.getInstance().connect();
        assertEquals("the next connect attempt binds the head-unit service", 1, hapBindings(app));
        assertTrue("the head unit is connected", Classic.await(5000, () -> AutolinkController.getInstance().isHeadunitConnected()));

        // A command that the app does not know is dropped: no reply, and the next commands are still answered.
        assertTrue(car.deliver(6, "inrixautolink://mobile.unknown.command?center=47.6062|-122.3321", "application/json"));
        // The car asks for the traffic quality and the incidents in a box around the device; the SDK answers from the server.
        assertTrue(car.deliver(7, "inrixautolink://mobile.traffic.quality?center=47.6062|-122.3321", "application/json"));
        assertTrue(car.deliver(8, "inrixautolink://mobile.incidents.box?corner1=47.7|-122.4&corner2=47.5|-122.2&location=47.6062|-122.3321", "application/json"));
        assertTrue("both replies reach the car", Classic.await(20000, () -> car.sent.size() == 2));
        for (HAPService.Reply reply : car.sent) {
            String json = new String(reply.payload);
            assertTrue(json, json.contains(reply.messageId == 7 ? "\"cityName\":\"Seattle\"" : "Accident on I-5 NB at Mercer St"));
        }
    }

    private static long hapBindings(Application app) {
        return shadowOf(app).getBoundServiceConnections().stream().filter(c -> c.getClass().getSimpleName().equals("HAPServiceConnection")).count();
    }
}
