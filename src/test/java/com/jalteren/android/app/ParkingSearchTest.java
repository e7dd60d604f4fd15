package com.jalteren.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import app.ui.injection.ParkingSearchDialogFragment;
import com.google.android.gms.maps.model.Marker;
import com.jalteren.android.app.parking.ParkingInfoViewModel;
import com.jalteren.android.app.ui.activities.MainActivity;
import com.jalteren.android.app.ui.activities.RouteOnMapActivity;
import com.jalteren.android.app.ui.fragments.SearchResultsFragment;
import com.jalteren.sdk.model.ParkingLot;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Parking near a destination picked in the search: the lots and blocks the server holds there, on a map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class)
public class ParkingSearchTest {

    @Before
    public void device() {
        Launcher.deviceLocation = AppStartTest.SEATTLE;
        Launcher.grantPermissions = true;
    }

    static List<String> markers(ParkingSearchDialogFragment parking) {
        List<String> onMap = new ArrayList<>();
        for (Marker marker : parking.mapFragment.map.getMarkers()) onMap.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
        return onMap;
    }

    @Test
    public void parkingNearAPickedPlaceListsTheLotsAndBlocksThereOnAMap() throws Exception {
        MainActivity main = (MainActivity) AppStartTest.firstRun();
        SearchResultsFragment results = SearchTest.openSearch(main);
        // the Space Needle has no parking the server knows of within 400 m: nothing to add there
        SearchTest.type(main, "Space Needle");
        results.intermediateListView.performItemClick(null, 0, 0);
        Launcher.frames(main, Duration.ofSeconds(3));
        assertFalse(results.searchMapResultDetailsView.parking.isEnabled());
        assertEquals(main.getString(jalteren.android.ui.R.string.no_nearby_parking), results.searchMapResultDetailsView.parking.getText().toString());

        SearchTest.type(main, "Pike Place");
        results.intermediateListView.performItemClick(null, 0, 0);
        Launcher.frames(main, Duration.ofSeconds(3));
        assertEquals("Pike Place Market", results.searchMapResultDetailsView.title.getText().toString());
        assertTrue(results.searchMapResultDetailsView.parking.isEnabled());

        results.searchMapResultDetailsView.parking.performClick();
        // the dialog counts down to the first parking while it shows: it is looked at task by task
        ParkingSearchDialogFragment parking = null;
        for (int i = 0; i < 2000 && (parking == null || parking.parkingList == null || parking.mapFragment.map == null
                || !markers(parking).contains("47.6085,-122.341")); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10); // the map's marker clustering works in the background
            shadowOf(Looper.getMainLooper()).runOneTask();
            parking = (ParkingSearchDialogFragment) results.getChildFragmentManager().findFragmentByTag(ParkingSearchDialogFragment.DIALOG_TAG);
        }
        // the seed's block and garage within 400 m of the market, nearest first; the Pacific Place garage (620 m) is not among them
        List<String> titles = new ArrayList<>();
        for (ParkingInfoViewModel vm : parking.parkingList) titles.add(vm.getTitle());
        assertEquals(List.of("1st Ave between Pike St and Pine St", "Pike Place Market Garage"), titles);
        assertEquals("$6.00 / hour", parking.parkingList.get(1).getQuotedDuration());
        assertTrue(markers(parking).toString(), markers(parking).contains("47.6085,-122.341"));
        assertTrue(parking.mapFragment.getView().getHeight() > 0);

        // left alone, the dialog routes to the first parking
        Launcher.frames(main, Duration.ofSeconds(11));
        Intent route = shadowOf(main).getNextStartedActivity();
        assertEquals(RouteOnMapActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("Pike Place Market", route.getStringExtra("extra_name"));
        assertEquals("1st Ave between Pike St and Pine St", ((ParkingInfoViewModel) route.getParcelableExtra("extra_parking")).getTitle());
        assertFalse(parking.isAdded());
    }

    @Test
    public void aLotWithRatesButNoRateCardQuotesItsCheapestRate() {
        ParkingLot lot = new ParkingLot();
        lot.calculatedRates = new ArrayList<>();
        for (String quote : List.of("$8.00 for 2 hours", "$3.00 for 2 hours", "$5.00 for 2 hours")) {
            ParkingLot.CalculatedRate rate = new ParkingLot.CalculatedRate();
            rate.cost = Float.parseFloat(quote.substring(1, 5));
            rate.quotedDuration = quote;
            lot.calculatedRates.add(rate);
        }
        assertEquals("$3.00 for 2 hours", new ParkingInfoViewModel(lot, RuntimeEnvironment.getApplication()).getQuotedDuration());
    }
}
