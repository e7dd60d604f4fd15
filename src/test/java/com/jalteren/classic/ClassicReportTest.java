package com.jalteren.classic;

import static com.jalteren.classic.ClassicScreens.markerAt;
import static com.jalteren.classic.ClassicScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.mapitems.incidents.MultipleIncidentOperation;
import com.jalteren.lib.mapitems.incidents.local.LocalIncidentsManager;
import com.jalteren.lib.trafficnews.map.RouteMapView;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** From the map the user reports an accident, confirms one that another driver reported and clears another. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
public class ClassicReportTest {
    @Test
    public void reportAnAccidentThenConfirmAndClearOthersReports() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        Activity landing = Classic.startFromSplash(app, 30000);
        long hazard = ClassicScreens.anotherDriverReports(47.5600, -122.4000, 8);
        long police = ClassicScreens.anotherDriverReports(47.6700, -122.2700, 6);
        Activity map = ClassicScreens.fromBurgerMenu(landing, 1);
        RouteMapView mapView = view(map, "map_view");
        GoogleMap g = mapView.getGoogleMap();

        // Report: the accident, on the user's side of the road; the server then holds it at the device's position.
        view(map, "map_icon_report").performClick();
        Activity report = ClassicScreens.next(map);
        view(report, "report_accident").performClick();
        android.app.Dialog side = ShadowDialog.getLatestDialog();
        side.findViewById(ClassicScreens.id(report, "my_direction_container")).performClick();
        side.findViewById(ClassicScreens.id(report, "close_button")).performClick();
        ClassicScreens.returnResult(report, map);
        assertTrue("the accident is on the server", Classic.await(15000, () -> accidentHere() != null));
        int own = accidentHere().id;
        assertTrue("kept as the user's own under the server's id", Classic.await(15000, () -> new LocalIncidentsManager(app).get(own) != null));
        // Zoomed in on the spot, its marker (over the location dot) opens its view, which offers delete.
        LatLng here = new LatLng(Classic.LAT, Classic.LON);
        g.moveCamera(CameraUpdateFactory.newLatLngZoom(here, 16));
        assertTrue(Classic.await(5000, () -> g.getMarkers().stream().filter(m -> here.equals(m.getPosition())).count() == 2));
        ClassicScreens.tapMarker(mapView, g, markerAt(g, Classic.LAT, Classic.LON));
        assertEquals(View.VISIBLE, view(ClassicScreens.next(map), "incident_view_delete_button").getVisibility());
        g.moveCamera(CameraUpdateFactory.newLatLngZoom(here, 11));

        // The other driver's hazard: its view from the map, confirmed; the police report, cleared.
        assertTrue(Classic.await(15000, () -> markerAt(g, 47.56, -122.40) != null && markerAt(g, 47.67, -122.27) != null));
        ClassicScreens.tapMarker(mapView, g, markerAt(g, 47.56, -122.40));
        Activity seen = ClassicScreens.next(map);
        view(seen, "incident_view_confirm_button").performClick();
        assertTrue(seen.isFinishing());
        ClassicScreens.tapMarker(mapView, g, markerAt(g, 47.67, -122.27));
        view(ClassicScreens.next(map), "incident_view_all_clear_button").performClick();
        assertTrue("the confirmation and the all-clear reach the server", Classic.await(15000, () -> {
            IncidentObject h = find(hazard), p = find(police);
            return h != null && "confirmed".equals(h.accuracy) && p != null && p.version.equals("2") && "unconfirmed".equals(p.accuracy);
        }));
    }

    private static IncidentObject accidentHere() {
        return box().stream().filter(i -> i.type == 4 && Math.abs(i.latitude - Classic.LAT) < 1e-3 && Math.abs(i.longitude - Classic.LON) < 1e-3).findFirst().orElse(null);
    }

    private static IncidentObject find(long id) {
        return box().stream().filter(i -> i.id == id).findFirst().orElse(null);
    }

    /** Mobile.Incidents.Box around the device through the app's own operation. */
    private static List<IncidentObject> box() {
        CsRequest request = new CsRequest(CsRequest.Type.IncidentsBox, (int) (-122.5 * 1E6));
        request.setParameter("incidenttype", "all");
        request.setParameter("corner1", new double[]{47.50, -122.50});
        request.setParameter("corner2", new double[]{47.70, -122.20});
        AtomicReference<List<IncidentObject>> outcome = new AtomicReference<>();
        new MultipleIncidentOperation(new MultipleIncidentOperation.EventHandler() {
            @Override
            public void onComplete(boolean success, CsStatus.CsReason reason, List<IncidentObject> list) {
                outcome.set(success && list != null ? list : List.of());
            }
        }).doExecute(request);
        assertTrue("the box query answers", Classic.await(20000, () -> outcome.get() != null));
        return outcome.get();
    }
}
