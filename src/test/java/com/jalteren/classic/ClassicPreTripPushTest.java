package com.jalteren.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.push.UrbainAirshipService;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app registers its push ids with the server; a departure (pre-trip) alert pushed by the server while the
 * app is in the background posts the phone's notification for that alert (in front, a screen shows it in its own
 * popup and takes it from the tray).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
public class ClassicPreTripPushTest {
    @Test
    public void aPushedDepartureAlertPostsThePhoneNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        // The app runs in the background (no screen open), with its device token.
        assertTrue(Classic.await(20000, () -> com.jalteren.lib.connectedservices.CsDataStore.getInstance().hasAuthToken()));
        // With its token it registers its push ids with the server (the service starts on the device token): marked
        // registered, no retry (a failed one clears the mark).
        Intent register = shadowOf(app).getNextStartedService();
        while (!UrbainAirshipService.INTENT_REGISTER_TOKEN.equals(register.getAction())) register = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(UrbainAirshipService.class, register).create().get().onHandleIntent(register);
        List<Map<String, Object>> received = ReflectionHelpers.getField(ClassicStubApp.server, "received");
        String apid = com.urbanairship.push.PushManager.shared().getAPID();
        assertTrue(Classic.await(10000, () -> new ArrayList<>(received).stream().anyMatch(r -> apid.equals(r.get("pushtoken")))));
        Classic.pass(1000);
        String gcmId = com.urbanairship.push.PushManager.shared().getGcmId();
        assertEquals(com.jalteren.lib.connectedservices.CsDataStore.getInstance().getMOSIAuthToken() + " " + apid + " " + gcmId,
                UserPreferences.getLastRegisteredPushToken());
        // GCM gives the device a new registration id while its auth token stays: the next registration sends it.
        app.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE).edit().putString("gcm_id", gcmId + "2").commit();
        Robolectric.buildIntentService(UrbainAirshipService.class, register).create().get().onHandleIntent(register);
        assertTrue(Classic.await(10000, () -> new ArrayList<>(received).stream().anyMatch(r -> (gcmId + "2").equals(r.get("registrationId")))));
        Classic.pass(1000);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A push the app does not know (no data, no title) posts nothing.
        push(new Intent("com.urbanairship.push.PUSH_RECEIVED").putExtra("com.urbanairship.push.ALERT", "?"));
        assertEquals(0, shadowOf(notifications).size());

        push(new Intent("com.urbanairship.push.PUSH_RECEIVED").putExtra("com.urbanairship.push.ALERT", "Time to leave")
                .putExtra("acme", "{\"type\":0,\"id\":4242,\"routeName\":\"Commute\",\"rtid\":\"9001\",\"travelTime\":25,"
                        + "\"routeQuality\":2,\"delay\":5,\"incidents\":1}"));
        Notification posted = shadowOf(notifications).getNotification(4242);
        assertNotNull("the phone notification 4242 is posted", posted);
        assertEquals("25 min via Commute", String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertTrue(String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("Delay 5 min"));
    }

    /** The push as Urban Airship delivers it: a broadcast that the app's receiver hands to UrbainAirshipService. */
    private static void push(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) { } // what the app started before
        app.sendBroadcast(intent);
        Classic.pass(500);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the receiver starts the push service", started);
        assertEquals(UrbainAirshipService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(UrbainAirshipService.class, started).create().get().onHandleIntent(started);
        Classic.pass(500);
    }
}
