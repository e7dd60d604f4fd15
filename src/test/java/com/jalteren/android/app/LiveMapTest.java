package com.jalteren.android.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.ui.activities.MainActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The map shows the server's items near the camera, follows it, and the toolbar's refresh reloads them (once per 30 s). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class LiveMapTest {
    static final LatLng BELLEVUE_INCIDENT = new LatLng(47.612, -122.192), CAMERA = new LatLng(47.604, -122.3265);

    @Test
    public void mapFollowsTheCameraAndRefreshReloads() throws Exception {
        MainActivity main = MapTab.start();
        GoogleMap map = MapTab.map(main);
        MapTab.waitFor("the incident in Bellevue", () -> MapAndLocationTest.hasMarkerAt(map, BELLEVUE_INCIDENT));
        assertFalse("cameras only from street level", MapAndLocationTest.hasMarkerAt(map, CAMERA));

        // zoomed in to downtown: the camera there comes, the incident across the lake goes
        for (int i = 0; i < 3; i++) MapTab.click(main, "zoom_in");
        MapTab.waitFor("camera marker", () -> MapAndLocationTest.hasMarkerAt(map, CAMERA));
        MapTab.waitFor("Bellevue out of view", () -> !MapAndLocationTest.hasMarkerAt(map, BELLEVUE_INCIDENT));

        // another driver reports near the camera; the toolbar's refresh brings it
        LatLng first = new LatLng(47.603, -122.329), second = new LatLng(47.609, -122.336);
        ReportIncidentTest.otherDriverReports(first, 4);
        MapTab.click(main, "refresh");
        MapTab.waitFor("the new report", () -> MapAndLocationTest.hasMarkerAt(map, first));

        // a second refresh within 30 s reloads nothing; after the cool-down it does
        ReportIncidentTest.otherDriverReports(second, 8);
        MapTab.click(main, "refresh");
        for (int i = 0; i < 5; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertFalse(MapAndLocationTest.hasMarkerAt(map, second));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        MapTab.click(main, "refresh");
        MapTab.waitFor("the second report", () -> MapAndLocationTest.hasMarkerAt(map, second));
        assertTrue(MapAndLocationTest.hasMarkerAt(map, first));
    }
}
