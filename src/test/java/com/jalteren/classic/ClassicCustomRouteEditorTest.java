package com.jalteren.classic;

import static com.jalteren.classic.ClassicScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.maps.GeoPoint;
import com.jalteren.lib.route.PointDescription;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.trafficnews.map.JalterenMapView;
import com.jalteren.lib.util.IntentFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The custom route editor, its route on the map, and a waypoint picked on the map. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = {PlayServicesInstalled.class, NoPlatformGeocoder.class}, instrumentedPackages = "com.google.android.gms.common")
public class ClassicCustomRouteEditorTest {
    @Test
    public void editARouteSeeItOnTheMapAndAddAPlacePickedOnTheMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        Activity landing = Classic.startFromSplash(app, 30000);
        // The editor as a place's route row opens it (LocationRouteListItem): home to work.
        PointDescription home = new PointDescription("Home", new GeoPoint(47606200, -122332100), 1, "Seattle");
        PointDescription work = new PointDescription("Work", new GeoPoint(47610100, -122201500), 2, "Bellevue");
        IntentFactory.openEditCustomRoute(landing, new CustomRoute(home, work, "Commute"));
        Activity editor = ClassicScreens.next(landing);
        assertEquals("COMMUTE", ((TextView) view(editor, "route_name")).getText().toString());
        ViewGroup rows = view(editor, "waypoint_list");
        assertEquals(3, rows.getChildCount());

        // Its name cannot be emptied: Enter on an emptied name is refused and the name editor stays open.
        view(editor, "route_name").performClick();
        Activity name = ClassicScreens.next(editor);
        EditText input = view(name, "edittext_control");
        input.setText("");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertFalse(name.isFinishing());
        name.finish();

        // On the map: its two ends pinned and the route drawn as tiles; cancel leaves it as it was.
        view(editor, "modify_on_map_container").performClick();
        Activity onMap = ClassicScreens.next(editor);
        GoogleMap routeMap = ((MapView) view(onMap, "map")).getMap();
        assertTrue("start and end pinned", Classic.await(10000, () -> routeMap.getMarkers().size() == 2));
        assertEquals(1, routeMap.getTileOverlays().size());
        view(onMap, "cancel").performClick();
        assertTrue(onMap.isFinishing());

        // Add a waypoint: "choose on map", a long press at Pike Place, the address found, done.
        rows.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(ClassicScreens.id(editor, "choose_on_map_button")).performClick();
        Activity choose = ClassicScreens.next(editor);
        JalterenMapView pickMap = view(choose, "map_view");
        android.graphics.Point at = pickMap.getGoogleMap().getProjection().toScreenLocation(new com.google.android.gms.maps.model.LatLng(47.6097, -122.3422));
        longPress(pickMap, at.x, at.y);
        assertTrue("the address of the place", Classic.await(15000, () -> ((android.widget.ViewFlipper) view(choose, "header_flipper")).getDisplayedChild() == 1));
        view(choose, "done_button_section").performClick();
        ClassicScreens.returnResult(choose, editor);
        assertEquals("home, the new waypoint, add, work", 4, rows.getChildCount());
        assertNotNull(((com.jalteren.lib.route.custom.CustomRouteWaypointView) rows.getChildAt(1)).getWaypoint());

        // Done: the route with its waypoint is saved on the server and the editor closes.
        view(editor, "done_button_section").performClick();
        assertTrue("saved", Classic.await(20000, editor::isFinishing));
        java.util.Map<String, CustomRoute> saved = com.jalteren.lib.route.custom.CustomRouteManager.getInstance().getCustomRouteCollection();
        CustomRoute commute = saved.values().stream().filter(r -> r.getWaypoints().size() == 1).findFirst().orElse(null);
        assertNotNull(commute);

        // Opened again and deleted: the server drops it.
        IntentFactory.openEditCustomRoute(landing, commute);
        Activity again = ClassicScreens.next(landing);
        view(again, "customroute_edit_delete_button").performClick();
        assertTrue("deleted", Classic.await(20000, () -> again.isFinishing() && !saved.containsKey(commute.getCRID())));
    }

    private static void longPress(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        Classic.pass(1000);
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }
}
