package com.jalteren.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import com.google.firebase.messaging.RemoteMessage;
import com.jalteren.android.app.push.FcmListenerService;
import com.jalteren.android.app.ui.activities.RouteOnMapActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A pre-drive alert push for a known route posts a notification whose "start drive" opens that route. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class PreDrivePushTest {
    /** The push service receives a message whose alert text is this JSON. */
    static void push(String json) {
        Bundle data = new Bundle();
        data.putString("default", json);
        Robolectric.setupService(FcmListenerService.class).onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void preDrivePushOpensItsRoute() throws Exception {
        Launcher.deviceLocation = AppStartTest.SEATTLE;
        Launcher.grantPermissions = true;
        Activity main = AppStartTest.firstRun();
        RouteOnMapActivity planned = RoutePlanTest.route(main, 47.6101, -122.2015, "Bellevue");
        String routeId = planned.routes.get(0).getId();
        planned.finish();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // a push of another kind posts nothing
        push("{\"notificationType\":\"promo\",\"alert\":\"Hi\"}");
        assertEquals(0, shadowOf(manager).size());

        String extra = "{\"TravelTimeMinutes\":75,\"LeaveInMinutes\":10,\"DestinationName\":\"Bellevue\",\"RouteQuality\":2,\"RouteId\":\"" + routeId + "\"}";
        push("{\"notificationType\":\"preDriveAlert\",\"extra\":" + org.json.JSONObject.quote(extra) + "}");
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        String text = posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.startsWith("Leave for Bellevue in 10 min: 1 h 15 min drive"));

        // "start drive" opens the route screen on that route, brought up to date by the server
        Notification.Action startDrive = posted.get(0).actions[0];
        RouteOnMapActivity route = (RouteOnMapActivity) Launcher.start(shadowOf(startDrive.actionIntent).getSavedIntent());
        assertEquals("Bellevue", route.toolbar.getTitle().toString());
        assertEquals(1, route.routes.size());
        assertEquals(routeId, route.routes.get(0).getId());
        assertEquals(planned.routes.get(0).getTravelTimeMinutes() + " min", RoutePlanTest.page(route, 0, "routeSelectorTravelTime"));
    }

    @Test
    public void roadClosurePushIsPostedOnTheAppsChannel() throws Exception {
        Launcher.deviceLocation = AppStartTest.SEATTLE;
        Launcher.grantPermissions = true;
        AppStartTest.firstRun();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        String extra = "{\"DestinationName\":\"Bellevue\",\"RouteQuality\":255}";
        push("{\"notificationType\":\"preDriveAlert\",\"templateId\":\"RoadClosure\",\"extra\":" + org.json.JSONObject.quote(extra) + "}");
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        // without a channel the system drops the notification from Android 8 on
        assertEquals("jalteren_traffic_notifications", posted.get(0).getChannelId());
    }
}
