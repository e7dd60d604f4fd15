package com.jalteren.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.ui.activities.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each map filter removes and restores its markers, parking too without a move of the map; gas stays behind the subscription. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class MapFiltersTest {
    static final LatLng CAMERA = new LatLng(47.604, -122.3265), PARKING = new LatLng(47.6085, -122.341);

    @Test
    public void filtersRemoveAndRestoreTheirMarkers() throws Exception {
        MainActivity main = MapTab.start();
        GoogleMap map = MapTab.map(main);
        for (int i = 0; i < 3; i++) MapTab.click(main, "zoom_in");
        MapTab.waitFor("camera marker", () -> MapAndLocationTest.hasMarkerAt(map, CAMERA));
        assertFalse(MapAndLocationTest.hasMarkerAt(map, PARKING));

        // cameras off and parking on; the filters close and the map shows the change where it stands
        MapTab.click(main, "filter_switch");
        assertEquals(View.GONE, main.findViewById(jalteren.android.ui.R.id.map_filter_gas).getVisibility());
        MapTab.click(main, "map_filter_camera");
        MapTab.click(main, "map_filter_lot");
        MapTab.click(main, "filter_switch");
        MapTab.waitFor("parking marker", () -> MapAndLocationTest.hasMarkerAt(map, PARKING));
        MapTab.waitFor("no camera marker", () -> !MapAndLocationTest.hasMarkerAt(map, CAMERA));

        // and back
        MapTab.click(main, "filter_switch");
        MapTab.click(main, "map_filter_camera");
        MapTab.click(main, "map_filter_lot");
        MapTab.click(main, "filter_switch");
        MapTab.waitFor("camera marker back", () -> MapAndLocationTest.hasMarkerAt(map, CAMERA));
        MapTab.waitFor("no parking marker", () -> !MapAndLocationTest.hasMarkerAt(map, PARKING));
        assertFalse("gas stations stay hidden for a non-subscriber", MapTab.host(main).gasStationsOverlay.enabled);
    }
}
