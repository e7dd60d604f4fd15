package com.jalteren.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.ui.activities.MainActivity;
import com.jalteren.android.app.ui.fragments.MapItemDetailsFragmentBase;
import com.jalteren.android.app.ui.view.CameraDetailsView;
import com.jalteren.android.app.ui.view.ParkingLotDetailsView;
import com.jalteren.sdk.model.Camera;
import com.jalteren.sdk.model.ParkingLot;
import app.ui.injection.CameraFullScreenFragment;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A tap on a map marker opens the card of that item with its own data; a tap on empty map opens none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class MapDetailsTest {

    @Test
    public void tapsOnMarkersOpenTheirCards() throws Exception {
        MainActivity main = MapTab.start();
        MapTab.waitFor("incident and slowdown markers", () -> MapAndLocationTest.hasMarkerAt(MapTab.map(main), new LatLng(47.6205, -122.329))
                && MapAndLocationTest.hasMarkerAt(MapTab.map(main), new LatLng(47.63, -122.325)));

        // a tap on empty map (Elliott Bay) opens no card
        MapTab.tap(main, new LatLng(47.59, -122.37));
        assertNull(card(main, "incident_details_fragment"));

        // the incident 5001 on I-5 at Mercer St, then (zoomed in, apart from it) the dangerous slowdown north of it
        MapTab.tap(main, new LatLng(47.6205, -122.329));
        assertEquals("Accident on I-5 NB at Mercer St", text(card(main, "incident_details_fragment"), jalteren.android.ui.R.id.details));
        close(main);
        MapTab.click(main, "zoom_in");
        MapTab.tap(main, new LatLng(47.63, -122.325));
        assertTrue(text(card(main, "dangerous_slowdown_details_fragment"), jalteren.android.ui.R.id.details).contains("I-5"));
        close(main);

        // zoomed in to street level: the camera on I-5 at James St, its snapshot from the server, full screen too
        for (int i = 0; i < 2; i++) MapTab.click(main, "zoom_in");
        MapTab.waitFor("camera marker", () -> MapAndLocationTest.hasMarkerAt(MapTab.map(main), new LatLng(47.604, -122.3265)));
        MapTab.tap(main, new LatLng(47.604, -122.3265));
        CameraDetailsView camera = (CameraDetailsView) ((MapItemDetailsFragmentBase<?, ?>) card(main, "cameras_details_fragment")).currentView;
        assertEquals("I-5 at James St", camera.titleText.getText().toString());
        MapTab.waitFor("camera snapshot", () -> snapshot(camera.previewImage));
        close(main);
        // the camera's image full screen (the places tab opens it from a route's cameras)
        CameraFullScreenFragment.newInstance(new Camera[] {camera.getModel()}, 0).show(main.getSupportFragmentManager(), CameraFullScreenFragment.TAG);
        MapTab.waitFor("full-screen snapshot", () -> {
            CameraFullScreenFragment full = (CameraFullScreenFragment) card(main, CameraFullScreenFragment.TAG);
            return full != null && full.viewPager != null && full.viewPager.getChildCount() == 1
                    && snapshot(((CameraDetailsView) full.viewPager.getChildAt(0)).previewImage);
        });
        assertEquals("I-5 at James St", ((CameraFullScreenFragment) card(main, CameraFullScreenFragment.TAG)).toolbar.getTitle().toString());
        ((CameraFullScreenFragment) card(main, CameraFullScreenFragment.TAG)).dismiss();

        // the parking layer turned on from the filters: the Pike Place Market garage
        MapTab.click(main, "filter_switch");
        MapTab.click(main, "map_filter_lot");
        MapTab.click(main, "filter_switch");
        MapTab.waitFor("parking marker", () -> MapAndLocationTest.hasMarkerAt(MapTab.map(main), new LatLng(47.6085, -122.341)));
        MapTab.tap(main, new LatLng(47.6085, -122.341));
        assertEquals("Pike Place Market Garage", text(card(main, "parking_lot_details_fragment"), android.R.id.title));
        // the same garage with no space left shows its ring full
        ParkingLotDetailsView lot = (ParkingLotDetailsView) ((MapItemDetailsFragmentBase<?, ?>) card(main, "parking_lot_details_fragment")).currentView;
        ParkingLot full = lot.getModel();
        full.getOccupancy().available = 0;
        full.getOccupancy().percentage = 100;
        lot.setModel(full);
        assertEquals(main.getString(jalteren.android.ui.R.string.parking_lot_status_full_short), lot.fillRateText.getText().toString());
        assertEquals(View.VISIBLE, lot.statusText.getVisibility());
        assertEquals(main.getString(jalteren.android.ui.R.string.parking_lot_status_opened), lot.statusText.getText().toString());
    }

    /** The server's 320x240 snapshot, not the 72x72 placeholder icon. */
    static boolean snapshot(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 320;
    }

    static Fragment card(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static String text(Fragment card, int id) {
        return ((TextView) ((MapItemDetailsFragmentBase<?, ?>) card).currentView.findViewById(id)).getText().toString();
    }

    /** The back key slides the card down and away. */
    static void close(MainActivity main) {
        main.onBackPressed();
        Launcher.frames(main, Duration.ofSeconds(1));
    }
}
