package com.jalteren.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;
import com.jalteren.lib.authentication.JalterenAuthenticator;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.mapitems.incidents.IncidentReportOperation;
import com.jalteren.lib.mapitems.incidents.MultipleIncidentOperation;
import com.jalteren.lib.util.Enums;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rules the classic start rests on: a CS request needs a valid device token; a refused token is dropped and the
 * next request authenticates the device again; the incidents box query answers the incidents inside the box, and
 * one the user reported; a device the server does not know is registered again. One test a class: the classic app's singletons (authenticator thread, CsDataStore) outlive a
 * test, and Robolectric quits their HandlerThread after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class)
public class ClassicAuthRulesTest {
    private Application app;

    @Before
    public void deviceInSeattleWithToken() {
        app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        // JalterenTrafficApplication starts the device authentication; wait for its token.
        assertTrue("the app got a CS token at start", Classic.await(20000, () -> CsDataStore.getInstance().hasAuthToken()));
    }

    @Test
    public void aRefusedTokenIsDroppedTheDeviceAuthenticatesAgainAndTheBoxHoldsTheReportedAccident() {
        CsDataStore.getInstance().setAuthToken("forged-token");

        List<IncidentObject> refused = box(47.58, -122.36, 47.64, -122.30);
        assertTrue("the server refuses the forged token", refused == null || refused.isEmpty());
        assertFalse("the refused token is dropped", CsDataStore.getInstance().hasAuthToken());

        // The next query gets a new device token first; the box holds the I-5 accident, not the Bellevue incident.
        List<Integer> ids = ids(box(47.58, -122.36, 47.64, -122.30));
        assertTrue("after a new device auth the query answers: " + ids, ids.contains(5001));
        assertFalse("the I-405 incident (5003, Bellevue) is outside the box: " + ids, ids.contains(5003));
        assertNotEquals("forged-token", CsDataStore.getInstance().getAuthToken());

        // An accident the user reports at the device's position is in the next answer of the box.
        Location here = new Location("gps");
        here.setLatitude(Classic.LAT);
        here.setLongitude(Classic.LON);
        AtomicReference<Object> reported = new AtomicReference<>();
        IncidentReportOperation.reportAccident(app, item -> reported.set(item != null ? item : "null"), here, Enums.RoadSide.MySide, null);
        assertTrue("the report is answered", Classic.await(20000, () -> reported.get() != null));
        List<IncidentObject> after = box(47.58, -122.36, 47.64, -122.30);
        assertTrue("the reported accident is found by the box query", after != null && after.stream()
                .anyMatch(i -> i.id != 5001 && i.id != 5002 && Math.abs(i.latitude - Classic.LAT) < 1e-3 && Math.abs(i.longitude - Classic.LON) < 1e-3));

        // A device the server does not know (Mobile.Device.Auth answers 42) is forgotten and registered again.
        com.jalteren.sdk.utils.UserPreferences.setDeviceId("device-the-server-does-not-know");
        CsDataStore.getInstance().resetAuthToken();
        assertTrue("no token for the unknown device", box(47.58, -122.36, 47.64, -122.30) == null);
        assertEquals(CsStatus.CsReason.BadTokenId, JalterenAuthenticator.getInstance().getLastKnownReason());
        assertTrue("the device is registered again", ids(box(47.58, -122.36, 47.64, -122.30)).contains(5001));
        assertNotEquals("device-the-server-does-not-know", com.jalteren.sdk.utils.UserPreferences.getDeviceId());
    }

    /** Mobile.Incidents.Box through the app's own operation; null when it failed. */
    private static List<IncidentObject> box(double lat1, double lon1, double lat2, double lon2) {
        CsRequest request = new CsRequest(CsRequest.Type.IncidentsBox, (int) (lon1 * 1E6));
        request.setParameter("incidenttype", "all");
        request.setParameter("corner1", new double[]{lat1, lon1});
        request.setParameter("corner2", new double[]{lat2, lon2});
        AtomicReference<Object[]> outcome = new AtomicReference<>();
        new MultipleIncidentOperation(new MultipleIncidentOperation.EventHandler() {
            @Override
            public void onComplete(boolean success, CsStatus.CsReason reason, List<IncidentObject> list) {
                outcome.set(new Object[]{success, list});
            }
        }).doExecute(request);
        assertTrue("the operation completes", Classic.await(20000, () -> outcome.get() != null));
        @SuppressWarnings("unchecked") List<IncidentObject> list = (List<IncidentObject>) outcome.get()[1];
        return Boolean.TRUE.equals(outcome.get()[0]) ? list : null;
    }

    private static List<Integer> ids(List<IncidentObject> incidents) {
        List<Integer> ids = new ArrayList<>();
        if (incidents != null) for (IncidentObject i : incidents) ids.add(i.id);
        return ids;
    }
}
