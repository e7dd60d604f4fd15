package com.jalteren.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.jalteren.lib.R;
import com.jalteren.lib.activity.TrafficNewsActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The landing page's timed refresh (every 3 minutes) follows the device: after it drove from Seattle to
 * Bellevue, the incidents box, the cameras and the traffic quality are those of Bellevue. The trafficnews classes are
 * instrumented so that their clock (the 175-second caches) is the test's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = PlayServicesInstalled.class,
        instrumentedPackages = {"com.google.android.gms.common", "com.jalteren.lib.trafficnews"})
public class ClassicRefreshFollowsDeviceTest {
    @Test
    public void theRefreshFollowsTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        TrafficNewsActivity news = (TrafficNewsActivity) Classic.startFromSplash(app, 30000);
        View incidents = news.findViewById(R.id.incidents_section);
        View cameras = news.findViewById(R.id.cameras);
        TextView quality = news.findViewById(R.id.dropDownTitle);
        assertTrue(Classic.await(15000, () -> Classic.findText(incidents, t -> t.toString().contains("I-5 NB at Mercer")) != null));
        timedRefresh(news);
        assertTrue("Seattle's traffic: moderate", Classic.await(10000,
                () -> app.getString(R.string.traffic_index_text_bucket2).contentEquals(quality.getText())));

        // The device drives to Bellevue (its GPS and network fixes), then the page refreshes.
        moveTo(app, 47.6101, -122.2015);
        timedRefresh(news);
        assertTrue("the Bellevue incident shows", Classic.await(15000,
                () -> Classic.findText(incidents, t -> t.toString().contains("I-405 SB at NE 8th")) != null));
        assertNull("Seattle's are gone", Classic.findText(incidents, t -> t.toString().contains("I-5 NB at Mercer")));
        assertTrue(Classic.await(10000, () -> Classic.findText(cameras, t -> t.toString().equals("I-405 at NE 8th St")) != null));
        assertTrue("Bellevue's traffic: light", Classic.await(10000,
                () -> app.getString(R.string.traffic_index_text_bucket1).contentEquals(quality.getText())));
        assertEquals(47.6101, news.<com.jalteren.lib.trafficnews.map.TrafficNewsMapView>findViewById(R.id.map_view).getMap()
                .getCameraPosition().target.latitude, 1e-4);
    }

    /** Three minutes pass (the caches expire) and the page's refresh timer fires. */
    private static void timedRefresh(TrafficNewsActivity news) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        news.refresh();
        Classic.pass(2000);
    }

    private static void moveTo(Application app, double lat, double lon) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Classic.setDeviceLocation(app, lat, lon);
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(lat);
        network.setLongitude(lon);
        network.setAccuracy(30);
        network.setTime(System.currentTimeMillis());
        network.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(network);
        Classic.pass(2000);
    }
}
