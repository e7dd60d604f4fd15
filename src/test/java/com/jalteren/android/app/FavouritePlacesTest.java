package com.jalteren.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import androidx.appcompat.widget.SearchView;
import com.jalteren.android.app.ui.activities.MainActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A10: favourite places: the registration wall, places saved from a search, renamed, reordered, routed, alerted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class FavouritePlacesTest {

    @Test
    public void explore() throws Exception {
        MainActivity main = AccountTest.start();
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.tabs)).getChildAt(0);
        strip.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Launcher.click(main, "add_place");
        System.out.println("WALL " + AccountTest.top(main));
        AccountTest.top(main).dismiss();
        AccountTest.signUp(main, "places@example.com", "places-secret");
        AccountTest.until(() -> AccountTest.top(main) instanceof com.jalteren.android.app.ui.fragments.LeaderboardFrueFragment);
        Launcher.click(main, "done_btn");
        Launcher.click(main, "add_place");
        System.out.println("SEARCH " + AccountTest.top(main));
        SearchView search = (SearchView) AccountTest.find(main, "search");
        search.setQuery("Space Needle", true);
        for (int i = 0; i < 20; i++) { Thread.sleep(200); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); }
        ListView list = (ListView) AccountTest.find(main, "search_results");
        System.out.println("RESULTS " + list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        for (int i = 0; i < 20; i++) { Thread.sleep(200); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); }
        System.out.println("EDIT " + AccountTest.top(main));
        AccountTest.dumpTop(main);
        AccountTest.type(main, "name", "");
        Launcher.click(main, "save_btn");
        System.out.println("AFTER EMPTY " + AccountTest.top(main) + " err=" + ((android.widget.TextView) AccountTest.find(main, "name")).getError());
        AccountTest.type(main, "name", "Needle");
        Launcher.click(main, "save_btn");
        for (int i = 0; i < 20; i++) { Thread.sleep(200); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); }
        System.out.println("AFTER SAVE " + AccountTest.top(main));
        for (int i = 0; i < 20; i++) { Thread.sleep(200); Launcher.frames(main, Duration.ofMillis(500)); }
        LaunchApp.dump(main.getWindow().getDecorView().findViewById(jalteren.android.ui.R.id.recycler_view_container), "");
    }
}
