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
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.alerts.AlertsService;
import com.jalteren.lib.mapitems.incidents.IncidentReportOperation;
import com.jalteren.lib.util.Enums;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * With traffic alerts on, the alerts service that the splash starts follows the network fixes (one each 45 s
 * while driving north on I-5 in Tacoma; incidents loaded at the first fix and each 5 minutes) and posts an alert for
 * the police and the hazard that other drivers reported ahead; the accident reported without a known delay alerts
 * nobody (alerts on accidents need 5 minutes' delay). Its own sandbox (the alerts package instrumented, so the service's
 * clock is the test's): the classic singletons (location service, CS token) of other tests' runs stay out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = PlayServicesInstalled.class,
        instrumentedPackages = {"com.google.android.gms.common", "com.jalteren.lib.alerts"})
public class ClassicTrafficAlertsTest {
    /** I-5 in Tacoma, away from the other tests' incidents. */
    private static final double LAT = 47.200, LON = -122.440;

    @Test
    public void incidentsAheadPostAlerts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserPreferences.setShowTrafficAlertsFlag(true);
        Classic.setDeviceLocation(app, LAT, LON);
        Classic.startFromSplash(app, 30000);
        Intent started = null;
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(AlertsService.class.getName())) started = i;
        }
        assertNotNull("the splash starts the alerts service", started);
        Robolectric.buildService(AlertsService.class, started).create().startCommand(0, 1);
        drive(app, LAT);

        // Other drivers report an accident, the police and a hazard further north.
        AtomicInteger answered = new AtomicInteger();
        IncidentReportOperation.reportAccident(app, item -> answered.incrementAndGet(), at(LAT + 0.010), Enums.RoadSide.MySide, null);
        IncidentReportOperation.reportPolice(app, item -> answered.incrementAndGet(), at(LAT + 0.0135), Enums.RoadSide.MySide, null);
        IncidentReportOperation.reportHazard(app, item -> answered.incrementAndGet(), at(LAT + 0.015), Enums.RoadSide.MySide, null);
        assertTrue(Classic.await(20000, () -> answered.get() == 3));

        for (int k = 1; k <= 6; k++) drive(app, LAT + k * 0.002);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue("the police and the hazard ahead are alerted: " + alerts(app),
                Classic.await(15000, () -> alerts(app).equals(List.of("Hazard", "Incident police"))));
    }

    private static NotificationManager notifications(Application app) {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The titles of the alerts posted (not the service's own notification), sorted. */
    private static List<String> alerts(Application app) {
        List<String> titles = new ArrayList<>();
        for (StatusBarNotification n : notifications(app).getActiveNotifications()) {
            if (n.getId() != AlertsService.luckyStartNumber) titles.add(String.valueOf(n.getNotification().extras.get(Notification.EXTRA_TITLE)));
        }
        titles.sort(null);
        return titles;
    }

    private static Location at(double lat) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(LON - 0.0002);
        return l;
    }

    /** A network fix on I-5 (the service asks for one each 45 s), then 45 s pass. */
    private static void drive(Application app, double lat) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(LON);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Classic.pass(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
    }
}
