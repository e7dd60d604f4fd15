package com.jalteren.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import app.incidents.LocalIncidentState;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.jalteren.android.app.incidents.LocalIncident;
import com.jalteren.android.app.ui.activities.MainActivity;
import com.jalteren.android.app.ui.fragments.MapHostFragment;
import com.jalteren.android.app.ui.fragments.MapItemDetailsFragmentBase;
import com.jalteren.android.app.ui.view.IncidentDetailsView;
import com.jalteren.sdk.ui.map.incidents.ClusteredIncident;
import com.jalteren.stubserver.TrafficStubServer;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Reports of two types and sides reach the server and the map; the user's own is cleared, another driver's confirmed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class ReportIncidentTest {
    static final LatLng HERE = new LatLng(AppStartTest.SEATTLE[0], AppStartTest.SEATTLE[1]);
    static final LatLng THERE = new LatLng(47.6126, -122.339);
    static final LatLng ELSEWHERE = new LatLng(47.6000, -122.3252);

    @Test
    public void reportConfirmAndClear() throws Exception {
        MainActivity main = MapTab.start();
        for (int i = 0; i < 3; i++) MapTab.click(main, "zoom_in");

        // an accident on my side (0), then a hazard on the oncoming side (1)
        report(main, "report_incident_accident", "report_incident_my_side");
        report(main, "report_incident_hazard", "report_incident_oncoming");
        MapTab.waitFor("both reports on the server", () -> near(HERE).length() == 2);
        JSONArray mine = near(HERE);
        assertEquals("Accident 0 Hazard 1", describe(mine.getJSONObject(0)) + " " + describe(mine.getJSONObject(1)));
        // the map may list a report before the app has its answer; the refresh that follows the answer marks it as own
        MapTab.waitFor("reports on the map as the user's own", () -> ownOnMap(main, HERE) == 2);

        // the dialog dismissed before a type is chosen sends nothing
        MapTab.click(main, "report_incident");
        MapTab.click(main, "dismiss");
        assertEquals(2, near(HERE).length());

        // the user clears their own report from its card
        MapTab.tap(main, HERE);
        IncidentDetailsView card = card(main);
        assertEquals(View.VISIBLE, card.buttonBar.deleteButton.getVisibility());
        assertEquals(View.GONE, card.buttonBar.confirmButton.getVisibility());
        card.buttonBar.deleteButton.performClick();
        MapTab.waitFor("own report cleared", () -> near(HERE).length() == 1);
        MapDetailsTest.close(main);

        // other drivers report police and a hazard nearby (a third driver already says the hazard is gone); after a
        // refresh the user confirms the police report and clears the hazard
        otherDriverReports(THERE, 6);
        otherDriverReports(ELSEWHERE, 8);
        get("action=mobile.incident.review&confirmed=false&incidentid=" + near(ELSEWHERE).getJSONObject(0).getLong("id"));
        MapTab.click(main, "refresh");
        MapTab.waitFor("other drivers' reports on the map", () -> MapAndLocationTest.hasMarkerAt(MapTab.map(main), THERE)
                && MapAndLocationTest.hasMarkerAt(MapTab.map(main), ELSEWHERE));
        MapTab.tap(main, THERE);
        card = card(main);
        assertEquals(View.VISIBLE, card.buttonBar.allClearButton.getVisibility());
        card.buttonBar.confirmButton.performClick();
        assertEquals("thanks shown", main.getString(jalteren.android.ui.R.string.incident_action_confirmation),
                ((android.widget.TextView) card.buttonBar.flipper.getCurrentView()).getText().toString());
        MapTab.waitFor("confirmed on the server", () -> accuracy(near(THERE)).equals("confirmed"));
        MapDetailsTest.close(main);
        MapTab.tap(main, ELSEWHERE);
        card(main).buttonBar.allClearButton.performClick();
        MapTab.waitFor("cleared on the server", () -> near(ELSEWHERE).length() == 0);
    }

    static void report(MainActivity main, String type, String side) {
        MapTab.click(main, "report_incident");
        MapTab.click(main, type);
        MapTab.click(main, side);
    }

    /** The incidents that a tap at a place hands on, as the map draws them there, if all are the user's own; else none. */
    static int ownOnMap(MainActivity main, LatLng at) {
        DefaultClusterRenderer<ClusteredIncident> renderer =
                ((MapHostFragment) main.tabHost.tabs.get(0).fragment).incidentsOverlay.clusterRenderer;
        List<ClusteredIncident> drawn = new ArrayList<>();
        for (Marker marker : MapTab.map(main).getMarkers()) {
            if (!MapAndLocationTest.isAt(marker, at)) continue;
            Cluster<ClusteredIncident> cluster = renderer.getCluster(marker);
            if (cluster != null) drawn.addAll(cluster.getItems());
            else if (renderer.getClusterItem(marker) != null) drawn.add(renderer.getClusterItem(marker));
        }
        for (ClusteredIncident item : drawn) {
            LocalIncidentState state = ((LocalIncident) item.getModel()).getStatus2();
            if (state != LocalIncidentState.Pending && state != LocalIncidentState.Reported) return 0;
        }
        return drawn.size();
    }

    static IncidentDetailsView card(MainActivity main) {
        MapItemDetailsFragmentBase<?, ?> card = (MapItemDetailsFragmentBase<?, ?>) MapDetailsTest.card(main, "incident_details_fragment");
        assertNotNull("incident card", card);
        return (IncidentDetailsView) card.currentView;
    }

    static String describe(JSONObject incident) throws Exception {
        JSONObject d = incident.getJSONObject("incidentParameterizedDescription");
        return d.getString("eventText") + " " + d.getString("direction");
    }

    static String accuracy(JSONArray incidents) {
        try {
            return incidents.getJSONObject(0).getJSONObject("incidentCommunity").getString("accuracy");
        } catch (Exception e) {
            return "";
        }
    }

    /** The active community reports the stand-in server holds within 100 m of a place. */
    static JSONArray near(LatLng at) {
        try {
            JSONArray all = new JSONObject(get("action=mobile.xdincidents.radius&units=1&radius=0.1&center=" + at.latitude + "|" + at.longitude))
                    .getJSONArray("result");
            JSONArray out = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getLong("id") > 9000) out.put(all.getJSONObject(i));
            }
            return out;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Another driver's app reports an incident to the server. */
    static void otherDriverReports(LatLng at, int type) throws Exception {
        get("action=mobile.incident.report&incidenttype=" + type + "&sideofroad=0&location=" + at.latitude + "|" + at.longitude);
    }

    static String get(String query) throws Exception {
        TrafficStubServer server = ((StubServerApp) RuntimeEnvironment.getApplication()).server;
        try (InputStream in = new URL(server.baseUrl() + TrafficStubServer.NA + "?" + query.replace("|", "%7C")).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
