package com.jalteren.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalteren.android.app.ui.activities.MainActivity;
import com.jalteren.android.app.ui.fragments.MapHostFragment;
import com.jalteren.sdk.GeolocationController;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.ui.map.MapFragmentBase;
import com.jalteren.sdk.ui.map.incidents.ClusteredIncident;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The map tab shows the incidents the app loaded from the stand-in server; a GPS fix reaches the SDK's listeners. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class MapAndLocationTest {

    @Test
    public void mapHostPlacesMarkersAtTheLoadedIncidents() throws Exception {
        Launcher.grantPermissions = true;
        Launcher.deviceLocation = AppStartTest.SEATTLE;
        MainActivity main = (MainActivity) AppStartTest.firstRun();
        MapHostFragment host = (MapHostFragment) main.tabHost.tabs.get(0).fragment;
        GoogleMap map = host.mapFragment.map;

        // the server's incidents 5001 (I-5 at Mercer St) and 5003 (I-405 at NE 8th St) lie in the box around the
        // user and are of types the map shows; the map host loads them and marks each at its position
        long end = System.nanoTime() + Duration.ofSeconds(30).toNanos();
        while (!(loaded(host).contains(5001L) && loaded(host).contains(5003L) && allMarked(host, map))
                && System.nanoTime() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue("loaded " + loaded(host), loaded(host).contains(5001L) && loaded(host).contains(5003L));
        for (ClusteredIncident item : host.incidentsOverlay.clusterItems) {
            Incident incident = item.getModel();
            LatLng seeded = seededIncident((int) incident.getId());
            assertEquals(seeded.latitude, incident.getLocation().getLatitude(), 1e-6);
            assertEquals(seeded.longitude, incident.getLocation().getLongitude(), 1e-6);
            assertTrue("marker at " + seeded + " among " + positions(map), hasMarkerAt(map, seeded));
        }
    }

    @Test
    public void followModeStillFollowsAfterACancelledTouch() throws Exception {
        Launcher.grantPermissions = true;
        Launcher.deviceLocation = AppStartTest.SEATTLE;
        MainActivity main = (MainActivity) AppStartTest.firstRun();
        MapFragmentBase mapFragment = ((MapHostFragment) main.tabHost.tabs.get(0).fragment).mapFragment;
        // a touch on the map that a parent takes over ends with ACTION_CANCEL, not a finger lift
        mapFragment.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        mapFragment.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        mapFragment.setMapMode(MapFragmentBase.MapMode.NORTH_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.65);
        fix.setLongitude(-122.30);
        mapFragment.onLocationChanged(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(47.65, mapFragment.map.getCameraPosition().target.latitude, 1e-6);
    }

    static List<Long> loaded(MapHostFragment host) {
        List<Long> ids = new ArrayList<>();
        if (host.incidentsOverlay.clusterItems != null) {
            for (ClusteredIncident item : host.incidentsOverlay.clusterItems) ids.add(item.getModel().getId());
        }
        return ids;
    }

    static boolean allMarked(MapHostFragment host, GoogleMap map) {
        if (host.incidentsOverlay.clusterItems == null) return false;
        for (ClusteredIncident item : host.incidentsOverlay.clusterItems) {
            GeoPoint at = item.getModel().getLocation();
            if (!hasMarkerAt(map, new LatLng(at.getLatitude(), at.getLongitude()))) return false;
        }
        return true;
    }

    @Test
    public void aGpsFixReachesTheSdksLocationListeners() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((App) app).initializeJalterenCore();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(JalterenCore.isInitialized());
        List<Location> heard = new ArrayList<>();
        GeolocationController.getInstance().addOnGeolocationChangeListener(heard::add);

        // the GPS reports the same fix once a second until the SDK's source (connected on the main looper) hears it
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (heard.isEmpty() && System.nanoTime() < end) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(47.6205);
            fix.setLongitude(-122.349);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }

        assertFalse(heard.isEmpty());
        assertEquals(47.6205, heard.get(0).getLatitude(), 1e-9);
        assertEquals(-122.349, heard.get(0).getLongitude(), 1e-9);
        assertEquals(47.6205, GeolocationController.getInstance().getLastKnownLocation().getLatitude(), 1e-9);
    }

    /** The position of an incident in the stand-in server's seed data. */
    static LatLng seededIncident(int id) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/com/jalteren/stubserver/seed.json").toPath()), "UTF-8"));
        JSONArray incidents = seed.getJSONArray("incidents");
        for (int i = 0; i < incidents.length(); i++) {
            JSONObject incident = incidents.getJSONObject(i);
            if (incident.getInt("id") == id) return new LatLng(incident.getDouble("latitude"), incident.getDouble("longitude"));
        }
        throw new AssertionError("no incident " + id + " in seed.json");
    }

    static boolean hasMarkerAt(GoogleMap map, LatLng position) {
        for (Marker marker : map.getMarkers()) {
            if (isAt(marker, position)) return true;
        }
        return false;
    }

    static boolean isAt(Marker marker, LatLng position) {
        return Math.abs(marker.getPosition().latitude - position.latitude) < 1e-6
                && Math.abs(marker.getPosition().longitude - position.longitude) < 1e-6;
    }

    static List<LatLng> positions(GoogleMap map) {
        List<LatLng> out = new ArrayList<>();
        for (Marker marker : map.getMarkers()) out.add(marker.getPosition());
        return out;
    }
}
