package com.jalteren.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import app.places.edit.EditListAdapter;
import app.ui.results.TravelTimeAdapter;
import app.ui.injection.PlacesEditDialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.jalteren.android.app.ui.activities.MainActivity;
import com.jalteren.android.app.ui.fragments.PlaceDetailsFragment;
import com.jalteren.android.app.ui.fragments.PlaceEditFragment;
import com.jalteren.android.app.ui.view.PlaceDetailsAlertView;
import com.jalteren.android.app.ui.view.TravelTimeView;
import com.google.gson.Gson;
import com.jalteren.sdk.model.RouteTravelTime;
import com.jalteren.android.app.ui.fragments.PlacesFragment;
import com.jalteren.android.app.ui.fragments.SearchFragment;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Favourite places: the registration wall, places saved from a search, renamed, reordered, routed, alerted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class, qualifiers = "w411dp-h1800dp") // a tall screen: both place cards in view
public class FavouritePlacesTest {

    @Test
    public void placesFoundBySearchAreSavedRenamedReorderedRoutedAndAlerted() throws Exception {
        MainActivity main = AccountTest.start();
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.tabs)).getChildAt(0);
        strip.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Launcher.pause);

        // signed out, adding a place meets the registration wall
        Launcher.click(main, "add_place");
        assertEquals("RegistrationWall", AccountTest.top(main).getClass().getSimpleName());
        AccountTest.top(main).dismiss();
        AccountTest.signUp(main, "places@example.com", "places-secret");
        AccountTest.closeCommunityIntro(main);

        // two places found by search are saved; an empty name is refused
        search(main, "Space Needle");
        AccountTest.type(main, "name", "");
        Launcher.click(main, "save_btn");
        assertTrue(AccountTest.top(main) instanceof PlaceEditFragment);
        assertNotNull(((TextView) AccountTest.find(main, "name")).getError());
        AccountTest.type(main, "name", "Needle");
        Launcher.click(main, "save_btn");
        search(main, "Pike Place Market");
        Launcher.click(main, "save_btn");

        // each shows its routes and drive times from the server
        AccountTest.until(() -> cards(main).size() == 2 && routed(cards(main).get(0)) && routed(cards(main).get(1)));
        assertEquals(List.of("Needle", "Pike Place Market"), names(main));

        // reorder: the places toolbar's edit, the second dragged above the first (as its handle's drag moves it), save
        main.toolbar.getMenu().performIdentifierAction(jalteren.android.ui.R.id.edit, 0);
        AccountTest.until(() -> AccountTest.top(main) instanceof PlacesEditDialogFragment);
        RecyclerView items = (RecyclerView) AccountTest.find(main, "items");
        ((EditListAdapter) items.getAdapter()).moveItem(1, 0);
        ((Toolbar) AccountTest.find(main, "toolbar")).getMenu().performIdentifierAction(jalteren.android.ui.R.id.save, 0);
        AccountTest.until(() -> !(AccountTest.top(main) instanceof PlacesEditDialogFragment));
        AccountTest.until(() -> names(main).equals(List.of("Pike Place Market", "Needle")));

        // rename one from its details
        PlaceDetailsFragment details = details(main, 1);
        ((Toolbar) AccountTest.find(main, "toolbar")).getMenu().performIdentifierAction(jalteren.android.ui.R.id.edit, 0);
        AccountTest.until(() -> AccountTest.top(main) instanceof PlaceEditFragment);
        AccountTest.type(main, "name", "Space Needle");
        Launcher.click(main, "save_btn");
        AccountTest.until(() -> names(main).equals(List.of("Pike Place Market", "Space Needle")));
        if (details.isAdded()) details.dismiss();

        // an arrival/departure alert on it: added, saved on the server, found again when its details reopen
        details = details(main, 1);
        Launcher.click(main, "add_alert", "save_btn");
        PlaceDetailsAlertView alert = details.alertView;
        AccountTest.until(() -> alert.alertActive);
        details.dismiss();
        AccountTest.until(() -> details(main, 1).alertView.alertActive);
    }

    /** An alert's forecast slot that comes without its arrival time arrives its travel minutes after its departure. */
    @Test
    public void aForecastSlotWithoutItsArrivalTimeArrivesItsTravelMinutesLater() {
        RouteTravelTime times = new Gson().fromJson("{\"uncongestedTravelTimeMinutes\":20,\"TravelTimes\":{\"TravelTime\":"
                + "[{\"departureTime\":\"2024-05-06T08:00:00Z\",\"travelTimeMinutes\":35}]}}", RouteTravelTime.class);
        Date arrival = new Date(times.getTravelTimes().get(0).getDepartureTime().getTime() + 30 * 60000L);
        TravelTimeAdapter adapter = new TravelTimeAdapter(RuntimeEnvironment.getApplication(), TimeZone.getTimeZone("UTC"));
        adapter.setTravelTimes(times, arrival, false);
        TravelTimeAdapter.TravelTimeViewHolder row = adapter.onCreateViewHolder(new RecyclerView(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals(arrival, ((TravelTimeView) row.view).getDisplayedTime());
        assertTrue(row.view.isSelected());
    }

    /** The place card's details, from a tap on its header. */
    static PlaceDetailsFragment details(MainActivity main, int card) {
        header(cards(main).get(card)).performClick();
        AccountTest.until(() -> AccountTest.top(main) instanceof PlaceDetailsFragment);
        return (PlaceDetailsFragment) AccountTest.top(main);
    }

    /** The add button, the search dialog: the query, then the first result. */
    static void search(MainActivity main, String query) {
        Launcher.click(main, "add_place");
        SearchFragment dialog = (SearchFragment) AccountTest.top(main);
        ((SearchView) AccountTest.find(main, "search")).setQuery(query, true);
        ListView results = (ListView) AccountTest.find(main, "search_results");
        AccountTest.until(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        AccountTest.until(() -> AccountTest.top(main) instanceof PlaceEditFragment && !dialog.isAdded());
    }

    static List<View> cards(MainActivity main) {
        RecyclerView list = (RecyclerView) main.findViewById(jalteren.android.ui.R.id.recycler_view);
        Launcher.frames(main, Duration.ofMillis(100));
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i).findViewById(jalteren.android.ui.R.id.place_name) != null && header(list.getChildAt(i)) != null) out.add(list.getChildAt(i));
        return out;
    }

    static View header(View card) {
        return card.findViewById(jalteren.android.ui.R.id.place_header);
    }

    static boolean routed(View card) {
        return ((TextView) card.findViewById(jalteren.android.ui.R.id.route1).findViewById(jalteren.android.ui.R.id.route_travel_time)).getText().toString().contains("min");
    }

    static List<String> names(MainActivity main) {
        List<String> out = new ArrayList<>();
        for (View card : cards(main)) out.add(((TextView) card.findViewById(jalteren.android.ui.R.id.place_name)).getText().toString());
        return out;
    }
}
