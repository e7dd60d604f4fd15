package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.XDIncident;
import java.util.List;
import org.junit.Test;

public class IncidentsTest extends SdkTestBase {
    /** The map's query (IncidentsLoader): extended-data incidents in a box. */
    static boolean inBox(long id) {
        Outcome<List<XDIncident>> out = new Outcome<>();
        JalterenCore.getIncidentsManager().getXDIncidentsInBox(
                new IncidentsManager.XDIncidentOptionsInBox(new GeoPoint(47.64, -122.36), new GeoPoint(47.60, -122.32)),
                out.as(IncidentsManager.IXDIncidentResponseListener.class));
        for (XDIncident i : out.result()) if (i.getId() == id) return true;
        return false;
    }

    /** A user reports an accident where they are; a box query finds it; a review confirms it; the reporter withdraws it. */
    @Test
    public void reportFindReviewCancel() {
        Location here = new Location("test");
        here.setLatitude(47.6150);
        here.setLongitude(-122.3400);
        GeolocationController.getInstance().onGeolocationChange(here);

        Outcome<Incident> reported = new Outcome<>();
        JalterenCore.getIncidentsManager().reportIncident(IncidentsManager.IncidentReportOptions.getReportAccidentOptions(),
                reported.as(IncidentsManager.IIncidentReportListener.class));
        Incident incident = reported.result();
        assertTrue(inBox(incident.getId()));

        Outcome<Boolean> reviewed = new Outcome<>();
        JalterenCore.getIncidentsManager().reviewIncident(
                new IncidentsManager.IncidentReviewOptions(incident.getId(), incident.getVersion()),
                reviewed.as(IncidentsManager.IIncidentReviewListener.class));
        assertTrue(reviewed.result());

        Outcome<Boolean> cancelled = new Outcome<>();
        JalterenCore.getIncidentsManager().deleteIncident(
                new IncidentsManager.IncidentDeleteOptions(incident.getId(), incident.getVersion()),
                cancelled.as(IncidentsManager.IIncidentDeleteListener.class));
        assertTrue(cancelled.result());
        assertFalse(inBox(incident.getId()));
    }

    /** An incident that an incident alert has reported stays held back for the storage time, a garbage collection in between. */
    @Test
    public void alertedIncidentStaysRecordedThroughGc() {
        Outcome<List<XDIncident>> out = new Outcome<>();
        JalterenCore.getIncidentsManager().getXDIncidentsInBox(
                new IncidentsManager.XDIncidentOptionsInBox(new GeoPoint(47.64, -122.36), new GeoPoint(47.60, -122.32)),
                out.as(IncidentsManager.IXDIncidentResponseListener.class));
        List<XDIncident> seen = out.result().subList(0, 1);
        IncidentAlert alert = JalterenCore.getAlertsManager().createIncidentAlert(new AlertsManager.IncidentAlertOptions(60),
                new Outcome<List<Incident>>().as(AlertsManager.IIncidentsAlertListener.class), true);
        assertEquals(1, IncidentUtils.filterRecentlyAlerted(alert.alertTimes, seen).size());
        System.gc();
        assertTrue(IncidentUtils.filterRecentlyAlerted(alert.alertTimes, seen).isEmpty());
    }
}
