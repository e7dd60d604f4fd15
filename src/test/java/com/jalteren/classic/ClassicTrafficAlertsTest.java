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
 * C10: with traffic alerts on, the alerts service that the splash starts follows the network fixes (one each 45 s
 * while driving north on I-5) and posts an alert for an incident ahead: the seed accident at once, the police and
 * hazard reported meanwhile by other drivers at its 5-minute refresh; an accident reported without a known delay
 * alerts nobody (alerts on accidents need 5 minutes' delay).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
public class ClassicTrafficAlertsTest {
    @Test
    public void incidentsAheadPostAlerts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserPreferences.setShowTrafficAlertsFlag(true);
        Classic.setDeviceLocation(app, 47.590, -122.329);
        Classic.startFromSplash(app, 30000);
        Intent started = null;
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(AlertsService.class.getName())) started = i;
        }
        assertNotNull("the splash starts the alerts service", started);
        Robolectric.buildService(AlertsService.class, started).create().startCommand(0, 1);
        drive(app, 47.590);

        // Other drivers report an accident, the police and a hazard further north.
        AtomicInteger answered = new AtomicInteger();
        IncidentReportOperation.reportAccident(app, item -> answered.incrementAndGet(), at(47.600), Enums.RoadSide.MySide, null);
        IncidentReportOperation.reportPolice(app, item -> answered.incrementAndGet(), at(47.6035), Enums.RoadSide.MySide, null);
        IncidentReportOperation.reportHazard(app, item -> answered.incrementAndGet(), at(47.605), Enums.RoadSide.MySide, null);
        assertTrue(Classic.await(20000, () -> answered.get() == 3));

        for (int k = 1; k <= 6; k++) drive(app, 47.590 + k * 0.002);
        assertEquals("the accident at Mercer St (5001) alerts", "Accident", title(app, 5001));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Classic.pass(3000);
        drive(app, 47.6025);
        List<String> titles = new ArrayList<>();
        for (StatusBarNotification n : notifications(app).getActiveNotifications()) {
            if (n.getId() != AlertsService.luckyStartNumber) titles.add(String.valueOf(n.getNotification().extras.get(Notification.EXTRA_TITLE)));
        }
        titles.sort(null);
        assertEquals(List.of("Accident", "Hazard", "Incident police"), titles);
    }

    private static NotificationManager notifications(Application app) {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String title(Application app, int id) {
        Notification n = shadowOf(notifications(app)).getNotification(id);
        return n == null ? null : String.valueOf(n.extras.get(Notification.EXTRA_TITLE));
    }

    private static Location at(double lat) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(-122.3292);
        return l;
    }

    /** A network fix on I-5 (the service asks for one each 45 s), then 45 s pass. */
    private static void drive(Application app, double lat) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(-122.329);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Classic.pass(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
    }
}
