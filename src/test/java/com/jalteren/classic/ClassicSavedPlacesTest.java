package com.jalteren.classic;

import static com.jalteren.classic.ClassicScreens.backTo;
import static com.jalteren.classic.ClassicScreens.burger;
import static com.jalteren.classic.ClassicScreens.next;
import static com.jalteren.classic.ClassicScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;
import com.jalteren.lib.R;
import com.jalteren.lib.view.burgermenu.BurgerMenu;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A registered user saves Home (in Seattle) and Work (in Bellevue) as the current location; the saved places
 * screen then shows the routes home and their arrival times, opens the route choice and the best time to leave,
 * and the place editor deletes Work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = {PlayServicesInstalled.class, ClassicAddressSearchTest.GeocoderOutOfService.class},
        instrumentedPackages = "com.google.android.gms.common")
public class ClassicSavedPlacesTest {
    static final double BELLEVUE_LAT = 47.6101, BELLEVUE_LON = -122.2015;

    @Test
    public void homeAndWorkAreSavedRoutedAndEdited() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        Activity landing = Classic.startFromSplash(app, 30000);
        ClassicScreens.register(landing, "grace@example.org", "hopper-1906");

        // Changing their mind: back out of the picker, and Home stays to be set up.
        Activity places0 = burger(landing, BurgerMenu.BurgerMenuItemType.SAVED_PLACES);
        row(places0, app.getString(R.string.home)).findViewById(R.id.location_header).performClick();
        Activity picker0 = next(places0);
        picker0.onBackPressed();
        assertTrue(picker0.isFinishing());
        assertNull(com.jalteren.lib.location.LocationsManagerAdapter.getInstance(app).getHomeLocationEntity());
        places0.finish();
        backTo(landing);

        saveHere(landing, app.getString(R.string.home));
        ClassicSavedPlacesTest.driveToBellevue(app, landing);
        saveHere(landing, app.getString(R.string.work));

        // Back in Bellevue's saved places: two routes home with their travel and arrival times; Work is here.
        Activity places = burger(landing, BurgerMenu.BurgerMenuItemType.SAVED_PLACES);
        View homeRow = row(places, app.getString(R.string.home));
        assertTrue("routes home arrive", Classic.await(15000, () -> Classic.findText(homeRow, t -> t.toString().equals("Fastest route")) != null));
        assertNotNull(Classic.findText(homeRow, t -> t.toString().matches("\\d+ min")));
        assertNotNull(Classic.findText(homeRow, t -> t.toString().matches("\\d{1,2}:\\d\\d( [AP]M)?")));

        // The routes home to choose from; the map with the chosen route leads to the best time to leave.
        homeRow.findViewById(R.id.location_header).performClick();
        Activity routes = next(places);
        assertTrue(Classic.await(10000, () -> ((android.widget.ListView) view(routes, "routes_list")).getAdapter().getCount() >= 2));
        view(routes, "start_action").performClick();
        Activity map = next(routes);
        view(map, "map_icon_forecast").performClick();
        assertTrue(Classic.await(10000, () -> view(map, "best_time_to_leave").isShown()));
        view(map, "best_time_to_leave").performClick();
        Activity best = next(map);
        assertEquals(app.getString(R.string.home), ((TextView) view(best, "location_name")).getText().toString());
        assertTrue("travel times for the departures arrive", Classic.await(15000,
                () -> ((android.view.ViewGroup) best.findViewById(R.id.horizontal_items_selector_container)).getChildCount() > 0));
        // Left before its times arrive (its state saved, the screen kept) and come back to: the times still arrive.
        org.robolectric.android.controller.ActivityController<? extends Activity> again =
                org.robolectric.Robolectric.buildActivity(best.getClass(), best.getIntent()).setup();
        again.pause().saveInstanceState(new android.os.Bundle()).stop();
        Classic.pass(1000);
        again.restart().resume();
        assertTrue("travel times arrive after coming back", Classic.await(15000,
                () -> ((android.view.ViewGroup) again.get().findViewById(R.id.horizontal_items_selector_container)).getChildCount() > 0));

        // Editing places: deleting Work asks first, then the Work slot is free again.
        view(places, "edit_places").performClick();
        Activity edit = next(places);
        View work = ancestor(Classic.findText(view(edit, "places_list"), t -> t.toString().equals(app.getString(R.string.work))),
                com.jalteren.lib.view.LocationRouteListItem.class);
        work.findViewById(R.id.default_text).performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Classic.pass(200);
        assertTrue("Work is deleted", Classic.await(10000, () -> com.jalteren.lib.location.LocationsManagerAdapter.getInstance(app).getWorkLocationEntity() == null));
    }

    /** The device moves to Bellevue: its GPS reports there until the app knows. */
    static void driveToBellevue(Application app, Activity screen) {
        for (int s = 0; s < 20 && Math.abs(com.jalteren.lib.core.Globals.getCurrentLocation().getLatitudeE6() - BELLEVUE_LAT * 1e6) > 100; s++) {
            Classic.setDeviceLocation(app, BELLEVUE_LAT, BELLEVUE_LON); // the GPS reports every second
            backTo(screen);
        }
        assertEquals("the app sees the device in Bellevue", BELLEVUE_LAT, com.jalteren.lib.core.Globals.getCurrentLocation().getLatitudeE6() / 1e6, 1e-4);
    }

    /** Saved places, the place's empty slot, the picker's current location: saved, and the picker closes. */
    static void saveHere(Activity landing, String slot) throws Exception {
        Activity places = burger(landing, BurgerMenu.BurgerMenuItemType.SAVED_PLACES);
        row(places, slot).findViewById(R.id.location_header).performClick();
        Activity picker = next(places);
        assertTrue("the picker knows where the device is", Classic.await(10000,
                () -> ((TextView) view(picker, "current_location_address")).getText().length() > 0));
        view(picker, "current_location").performClick();
        assertTrue(slot + " is saved", Classic.await(15000, picker::isFinishing));
        places.finish();
        backTo(landing);
    }

    static View row(Activity places, String name) {
        return ancestor(Classic.findText(view(places, "savedPlacesList"), s -> s.toString().equals(name)), com.jalteren.lib.savedplaces.SavedPlacesListItem.class);
    }

    private static View ancestor(View v, Class<?> type) {
        assertNotNull(v);
        while (!type.isInstance(v)) v = (View) v.getParent();
        return v;
    }
}
