package com.jalteren.classic;

import static com.jalteren.classic.ClassicScreens.markerAt;
import static com.jalteren.classic.ClassicScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.jalteren.lib.mapitems.IOnCoalesceCompleteListener;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.mapitems.MapItemPopupDialogView;
import com.jalteren.lib.mapitems.MapItemsOverlay;
import com.jalteren.lib.trafficnews.map.IMapViewFunctionsProvider;
import com.jalteren.lib.trafficnews.map.RouteMapView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The map from the burger menu: traffic tiles, incident and camera markers and what a tap on them opens, the IVR banner. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
public class ClassicMapTest {
    @Test
    public void theMapShowsTilesIncidentsAndCamerasAndOpensThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        Activity map = ClassicScreens.fromBurgerMenu(Classic.startFromSplash(app, 30000), 1);
        assertEquals("com.jalteren.lib.activity.JalterenMapActivity", map.getClass().getName());
        RouteMapView mapView = view(map, "map_view");
        GoogleMap g = mapView.getGoogleMap();

        // Incidents are pinned (the I-5 accident and the I-90 construction among them) and traffic tiles of the view fetched.
        assertTrue("incident markers", Classic.await(15000, () -> g.getMarkers().size() >= 3));
        assertTrue("traffic tiles", Classic.await(15000, () -> g.getTileOverlays().stream().mapToInt(t -> t.getTiles().size()).sum() > 0));
        // An incident due east of the device is described as east of the user.
        String bearing = new com.jalteren.lib.mapitems.incidents.IncidentAccidentMapItem(new com.google.android.maps.GeoPoint((int) (Classic.LAT * 1e6), (int) ((Classic.LON + 0.05) * 1e6)), 1).getFormattedDistance(map);
        assertTrue(bearing, bearing.contains(" East "));
        // Cameras show from zoom 14 on: none at the city view, the Mercer St camera once the user zooms in near the accident.
        assertNull(markerAt(g, 47.6245, -122.327));
        g.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(47.6225, -122.328), 14));
        assertTrue("camera and accident at zoom 14", Classic.await(15000, () -> markerAt(g, 47.6245, -122.327) != null && markerAt(g, 47.6205, -122.329) != null));

        // A tap on empty map opens nothing; a tap on the camera shows its popup; a tap on the accident opens its view.
        ClassicScreens.tap(mapView, 5, 5);
        assertNull(shadowOf(map).peekNextStartedActivity());
        ClassicScreens.tapMarker(mapView, g, markerAt(g, 47.6245, -122.327));
        com.jalteren.lib.mapitems.MapItemsPopupManager popups = mapView.getIncidentOverlay().getMapView().getPopupManager();
        MapItemPopupDialogView popup = popups.getDialogContent();
        assertNotNull("the camera's popup", popup);
        assertNotNull(Classic.findText(popup, t -> t.toString().contains("Mercer")));
        popups.dismissActiveDialog();
        ClassicScreens.tapMarker(mapView, g, markerAt(g, 47.6205, -122.329));
        Activity incident = ClassicScreens.next(map);
        assertNotNull(Classic.findText(incident.getWindow().getDecorView(), t -> t.toString().equals("Accident on I-5 NB at Mercer St")));

        // The city's traffic line: its banner text in the IVR bar; a tap asks before dialling.
        View bar = view(map, "ivr_bar");
        assertTrue("IVR banner", Classic.await(15000, () -> bar.isShown()
                && "Call for Seattle traffic".equals(((TextView) view(map, "ivr_banner_text")).getText().toString())));
        bar.performClick();
        assertNotNull(Classic.dialogText(ShadowDialog.getLatestDialog()));

        // With only hazards ticked in the incident settings, the incident layer stays on.
        android.content.SharedPreferences.Editor flags = android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit();
        for (String flag : new String[] {"showAccidentFlag", "showCongestionFlag", "showConstructionFlag", "showEventFlag", "showPoliceFlag", "showRoadClosureFlag"}) {
            flags.putBoolean(flag, false);
        }
        flags.putBoolean("showHazardFlag", true).commit();
        assertTrue("hazards alone enable the incident layer", com.jalteren.lib.mapitems.incidents.IncidentsController.hasIncidentsEnabled());

        // An overlay built without a controller has no items: drawing, refreshing and content don't fail.
        MapItemsOverlay bare = new MapItemsOverlay(map, mapView.getIncidentOverlay().getMapView()) {
            @Override protected boolean refreshData(IMapViewFunctionsProvider v) { return false; }
            @Override protected void performCoalesceInternal(IOnCoalesceCompleteListener l, Object m) { }
            @Override public void addExplicitItem(MapItem item) { }
        };
        bare.draw(new android.graphics.Canvas(), bare.getMapView(), false);
        bare.forceRefresh();
        bare.setContent(java.util.Collections.<MapItem>emptyList());
        assertEquals(0, bare.size());
    }
}
