package com.jalteren.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;
import com.google.android.maps.GeoPoint;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.push.pretrip.notification.PreTripNotification;
import com.jalteren.lib.push.pretrip.notification.PreTripNotificationManager;
import com.jalteren.lib.route.PointDescription;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.route.custom.CustomRouteManager;
import com.jalteren.lib.route.custom.CustomRouteNotificationPopup;
import com.jalteren.lib.util.Enums;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Departure alerts on a custom route are created, listed, edited, switched off and deleted (PreTripNotificationManager, as the wizard and list do). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
public class ClassicPreTripAlertsTest {
    private final PreTripNotificationManager alerts = PreTripNotificationManager.getInstance();

    @Test
    public void anAlertIsCreatedListedEditedDisabledAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        Classic.startFromSplash(app, 30000);
        CustomRoute route = saveCommute();

        // Weekdays at 7:30, 10 minutes' notice.
        PreTripNotification alert = new PreTripNotification();
        alert.setAlertName("To work");
        alert.setRouteId(route.getCRID());
        alert.setEnabled(true);
        alert.setTravelTime(25);
        alert.setAlertInterval(10);
        alert.setMondayAlarm(7, 30);
        alert.setFridayAlarm(7, 30);
        PreTripNotification created = save(alert);
        assertNotNull("the server gave the alert an id", created.getAlertId());
        assertEquals(7, created.getMondaySchedule().get(Calendar.HOUR_OF_DAY));

        // Listed with its route, and by route id.
        CustomRoute withAlerts = listAll().stream().filter(r -> r.getCRID().equals(route.getCRID())).findFirst().get();
        assertEquals("To work", withAlerts.getAlerts().get(0).getAlertName());
        assertEquals(1, byRoute(route.getCRID()).size());

        // Edited: moved to 8:15 and renamed; still one alert.
        created.setAlertName("To the office");
        created.setMondayAlarm(8, 15);
        PreTripNotification edited = save(created);
        assertEquals(created.getAlertId(), edited.getAlertId());
        List<PreTripNotification> listed = byRoute(route.getCRID());
        assertEquals(1, listed.size());
        assertEquals("To the office", listed.get(0).getAlertName());
        assertEquals(15, listed.get(0).getMondaySchedule().get(Calendar.MINUTE));

        // All alerts switched off, then the alert deleted.
        AtomicReference<Boolean> off = new AtomicReference<>();
        alerts.disableAllNotifications(false, (event, success) -> off.set(success));
        assertTrue(Classic.await(20000, () -> off.get() != null) && off.get());
        assertFalse(byRoute(route.getCRID()).get(0).isEnabled());
        AtomicReference<Boolean> deleted = new AtomicReference<>();
        alerts.deleteNotification(edited, (item, action, event, success) -> deleted.set(success));
        assertTrue(Classic.await(20000, () -> deleted.get() != null) && deleted.get());
        assertTrue(byRoute(route.getCRID()).isEmpty());

        // An alert for a route the server does not hold is refused.
        PreTripNotification stray = new PreTripNotification();
        stray.setAlertName("Nowhere");
        stray.setRouteId("424242");
        AtomicReference<Boolean> refused = new AtomicReference<>();
        alerts.addOrUpdateNotification(stray, (item, action, event, success) -> refused.set(success));
        assertTrue(Classic.await(20000, () -> refused.get() != null));
        assertFalse(refused.get());
    }

    /** The popup of a departure alert that the server no longer holds says that the alert has expired. */
    @Test
    public void anExpiredAlertsPopupSaysItHasExpired() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        Activity landing = Classic.startFromSplash(app, 30000);
        CustomRoute route = saveCommute();

        CustomRouteNotificationPopup.getInstance().showPopUp(landing, null, 77, route.getCRID(), false, 0L);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.pretripnotification_message);
        String unset = message.getText().toString();
        assertTrue("the popup is filled", Classic.await(20000, () -> !message.getText().toString().equals(unset)));
        assertEquals(app.getString(R.string.pretripnotification_expired_message), message.getText().toString());
    }

    private CustomRoute saveCommute() {
        CustomRoute route = new CustomRoute(new PointDescription("Home", new GeoPoint(47606200, -122332100), 1, "Seattle"),
                new PointDescription("Work", new GeoPoint(47610100, -122201500), 2, "Bellevue"), "Commute");
        AtomicReference<String> saved = new AtomicReference<>();
        CustomRouteManager.getInstance().saveCustomRoute(route, new CustomRouteManager.IOnResultListener() {
            @Override public void onError(CsEvent response) { saved.set("error"); }
            @Override public void onComplete() { saved.set("saved"); }
        });
        assertTrue(Classic.await(20000, () -> saved.get() != null));
        assertEquals("saved", saved.get());
        return route;
    }

    private PreTripNotification save(PreTripNotification alert) {
        AtomicReference<Object[]> result = new AtomicReference<>();
        alerts.addOrUpdateNotification(alert, (item, action, event, success) -> result.set(new Object[]{item, success}));
        assertTrue("saving answers", Classic.await(20000, () -> result.get() != null));
        assertTrue("saved", (Boolean) result.get()[1]);
        return (PreTripNotification) result.get()[0];
    }

    private List<PreTripNotification> byRoute(String crid) {
        AtomicReference<List<PreTripNotification>> result = new AtomicReference<>();
        alerts.getNotifications(crid, new PreTripNotificationManager.IGetNotificationsCallBack() {
            @Override public void onGetNotificationsByCustomRouteComplete(List<PreTripNotification> items, CsEvent csEvent, boolean success) { result.set(items); }
            @Override public void onGetAllNotificationsWithCustomRoutesComplete(List<CustomRoute> items, CsEvent csEvent, boolean success) { }
        });
        assertTrue("the alerts are listed", Classic.await(20000, () -> result.get() != null));
        return result.get();
    }

    private List<CustomRoute> listAll() {
        AtomicReference<List<CustomRoute>> result = new AtomicReference<>();
        alerts.getAllPreTripNotification(new PreTripNotificationManager.IGetNotificationsCallBack() {
            @Override public void onGetNotificationsByCustomRouteComplete(List<PreTripNotification> items, CsEvent csEvent, boolean success) { }
            @Override public void onGetAllNotificationsWithCustomRoutesComplete(List<CustomRoute> items, CsEvent csEvent, boolean success) { result.set(items); }
        });
        assertTrue("the routes with alerts are listed", Classic.await(20000, () -> result.get() != null));
        return result.get();
    }
}
