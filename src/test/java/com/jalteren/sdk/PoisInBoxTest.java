package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.GasStation;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.ParkingBlock;
import com.jalteren.sdk.model.ParkingInfo;
import com.jalteren.sdk.model.ParkingLot;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Test;

/** Gas stations, parking and dangerous slowdowns in a box over Seattle (Bellevue's lie outside). */
public class PoisInBoxTest extends SdkTestBase {
    static final GeoPoint NW = new GeoPoint(47.64, -122.36), SE = new GeoPoint(47.57, -122.30);

    @Test
    public void gasStationsInBox() {
        Outcome<List<GasStation>> out = new Outcome<>();
        JalterenCore.getGasStationManager().getGasStationsInBox(new GasStationManager.GasStationsBoxOptions(NW, SE),
                out.as(GasStationManager.IGasStationsResponseListener.class));
        Set<String> ids = new TreeSet<>();
        for (GasStation g : out.result()) ids.add(g.getId());
        assertEquals(Set.of("2001", "2002"), ids);
    }

    @Test
    public void parkingLotsInBox() {
        Outcome<ParkingInfo> out = new Outcome<>();
        JalterenCore.getParkingManager().getParkingInfoInBox(new ParkingManager.ParkingBoxOptions(NW, SE),
                out.as(ParkingManager.IParkingInfoResponseListener.class));
        Set<Integer> ids = new TreeSet<>();
        for (ParkingLot p : out.result().getParkingLots()) ids.add(p.getId());
        assertEquals(Set.of(3001, 3002), ids);
    }

    @Test
    public void parkingBlocksInBox() {
        Outcome<ParkingInfo> out = new Outcome<>();
        JalterenCore.getParkingManager().getParkingInfoInBox(
                new ParkingManager.ParkingBoxOptions(NW, SE).setParkingType(ParkingManager.ParkingOptions.PARKING_TYPE_BLOCKS),
                out.as(ParkingManager.IParkingInfoResponseListener.class));
        List<ParkingBlock> blocks = out.result().getParkingBlocks();
        assertEquals(1, blocks.size());
        assertEquals("B-3101", blocks.get(0).getId());
    }

    @Test
    public void dangerousSlowdownsInBox() {
        Outcome<List<DangerousSlowdown>> out = new Outcome<>();
        JalterenCore.getDangerousSlowdownsManager().getDangerousSlowdownsInBox(
                new DangerousSlowdownsManager.DangerousSlowdownsBoxOptions(NW, SE),
                out.as(DangerousSlowdownsManager.IDangerousSlowdownsResponseListener.class));
        List<DangerousSlowdown> found = out.result();
        assertEquals(1, found.size());
        assertEquals("DS-4001", found.get(0).getId());
    }

    /** A slowdown first seen over an hour ago counts as new again. */
    @Test
    public void slowdownFirstSeenOverAnHourAgoIsShownAgain() {
        DangerousSlowdownsManager.DuplicateSlowdownFilter.storedTimes.put("DS-4001", new Date(System.currentTimeMillis() - 7200000));
        dangerousSlowdownsInBox();
    }

    /** Heading east-northeast (45 degrees), an eastbound slowdown passes the direction filter. */
    @Test
    public void eastboundSlowdownPassesAtHeading45() {
        Outcome<List<DangerousSlowdown>> out = new Outcome<>();
        JalterenCore.getDangerousSlowdownsManager().getDangerousSlowdownsInBox(
                new DangerousSlowdownsManager.DangerousSlowdownsBoxOptions(new GeoPoint(47.62, -122.26), new GeoPoint(47.57, -122.22)),
                out.as(DangerousSlowdownsManager.IDangerousSlowdownsResponseListener.class));
        DangerousSlowdown eastbound = out.result().get(0);
        assertEquals(DangerousSlowdown.Direction.EASTBOUND, eastbound.getDirection());
        assertTrue(new BearingDirectionFilter(45f).isItemAllowed(eastbound));
    }

    /** Two slowdowns of one severity straight ahead of a northbound driver: the nearer one comes first. */
    @Test
    public void slowdownsAheadAreSortedNearestFirst() {
        android.location.Location here = new android.location.Location("gps");
        here.setLatitude(47.60);
        here.setLongitude(-122.33);
        List<DangerousSlowdown> ahead = new java.util.ArrayList<>();
        for (double lat : new double[] {47.66, 47.62}) {
            ahead.add(new com.google.gson.Gson().fromJson("{\"id\":\"" + lat + "\",\"severity\":2,\"location\":{\"geometry\":"
                    + "{\"type\":\"Point\",\"coordinates\":[-122.33," + lat + "]}}}", DangerousSlowdown.class));
        }
        java.util.Collections.sort(ahead, DangerousSlowdownBearingUtils.bearingComparator(0f, here));
        assertEquals("47.62", ahead.get(0).getId());
    }

    /** A slowdown that a slowdown alert has reported stays held back for the storage time, a garbage collection in between. */
    @Test
    public void alertedSlowdownStaysRecordedThroughGc() {
        List<DangerousSlowdown> seen = List.of(new com.google.gson.Gson().fromJson("{\"id\":\"4001|7\"}", DangerousSlowdown.class));
        DangerousSlowdownAlert alert = JalterenCore.getAlertsManager().createDSAlert(new AlertsManager.DSAlertOptions(60),
                new Outcome<List<DangerousSlowdown>>().as(AlertsManager.IDSAlertListener.class));
        assertEquals(1, IncidentUtils.filterRecentlyAlerted(alert.alertedIds, seen).size());
        System.gc();
        assertTrue(IncidentUtils.filterRecentlyAlerted(alert.alertedIds, seen).isEmpty());
    }
}
