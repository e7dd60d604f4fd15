package com.jalteren.classic;

import static com.jalteren.classic.ClassicScreens.markerAt;
import static com.jalteren.classic.ClassicScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.jalteren.lib.trafficnews.incidents.IncidentsCacheItem;
import com.jalteren.lib.trafficnews.incidents.IncidentsRequester;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** From the landing page, all incidents around, an incident's details with its map, a camera's details with its map. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
public class ClassicIncidentDetailsTest {
    @Test
    public void incidentListIncidentDetailsAndCameraDetails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        // Other drivers have reported four hazards north-west of downtown: with the seed's there are more than the five rows shown.
        for (int i = 0; i < 4; i++) ClassicScreens.anotherDriverReports(47.630 + i * 0.004, -122.360, 8);
        // A new app process: no incidents cached by an earlier start in this JVM (the cache is a process-wide singleton).
        java.lang.reflect.Field cache = com.jalteren.lib.trafficnews.incidents.IncidentsCache.class.getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null);
        Activity landing = Classic.startFromSplash(app, 30000);
        android.view.ViewGroup rowsShown = view(landing, "incident_list");
        assertTrue("five rows and 'show more'", Classic.await(15000, () -> rowsShown.getChildCount() == 6));

        // Show more: the list of all of them; the I-5 accident's row opens its details.
        rowsShown.getChildAt(5).performClick();
        Activity list = ClassicScreens.next(landing);
        ListView rows = view(list, "incidents_list");
        assertTrue(rows.getAdapter().getCount() >= 6);
        int accident = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (((com.jalteren.lib.connectedservices.entities.IncidentObject) rows.getAdapter().getItem(i)).id == 5001) accident = i;
        rows.performItemClick(rows.getChildAt(accident), accident, accident);
        Activity details = ClassicScreens.next(list);
        assertEquals("Accident on I-5 NB at Mercer St", ((TextView) view(details, "incident_description")).getText().toString());
        GoogleMap detailsMap = ((MapView) view(details, "map")).getMap();
        assertTrue("the incident on its map", Classic.await(10000, () -> markerAt(detailsMap, 47.6205, -122.329) != null));
        // The cameras near the incident; the details screen hides the section's own title.
        assertTrue(Classic.await(10000, () -> Classic.findText(view(details, "cameras"), t -> t.toString().equals("I-5 at Mercer St")) != null));
        assertEquals(View.GONE, view(details, "title").getVisibility());

        // A camera of the landing page: its details with its name and its place on the map and its snapshot.
        View cameras = view(landing, "cameras_list");
        assertTrue(Classic.await(15000, () -> Classic.findText(cameras, t -> t.toString().startsWith("I-5 at")) != null));
        ClassicScreens.tap(cameras, 20, 20);
        Activity camera = ClassicScreens.next(landing);
        String name = ((TextView) view(camera, "descr")).getText().toString();
        assertTrue(name, name.startsWith("I-5 at") || name.startsWith("SR-520") || name.startsWith("I-90"));
        assertTrue("the snapshot", Classic.await(15000, () -> ((android.widget.ImageView) view(camera, "camera_img")).getDrawable() instanceof android.graphics.drawable.BitmapDrawable));
        GoogleMap cameraMap = ((MapView) view(camera, "map")).getMap();
        assertTrue("the camera on its map", Classic.await(10000, () -> !cameraMap.getMarkers().isEmpty()));
    }

    /** An incident request that a full executor turns away fails its place's cache item: the observer hears of it, and the next call asks again. */
    @Test
    public void aRejectedIncidentRequestIsReportedAsFailed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            throw new RejectedExecutionException("too many requests queued");
        });
        AtomicReference<IncidentsCacheItem> heard = new AtomicReference<>();
        IncidentsRequester.updateLastPosition(4242, new LatLng(47.63, -122.36), new LatLng(47.60, -122.32), heard::set);
        assertNotNull("the observer hears of the rejected request", heard.get());
        assertFalse("the item is not counted valid", heard.get().isValid());
    }
}
