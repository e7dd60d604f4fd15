package com.jalteren.classic;

import static com.jalteren.classic.ClassicScreens.burger;
import static com.jalteren.classic.ClassicScreens.next;
import static com.jalteren.classic.ClassicScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.jalteren.lib.R;
import com.jalteren.lib.location.LocationsManagerAdapter;
import com.jalteren.lib.view.burgermenu.BurgerMenu;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** From the route choice to Home, the ETA is shared by e-mail with the arrival time of the chosen route. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = {PlayServicesInstalled.class, ClassicAddressSearchTest.GeocoderOutOfService.class},
        instrumentedPackages = "com.google.android.gms.common")
public class ClassicShareEtaTest {
    @Test
    public void theEtaHomeIsSharedByEmail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        Activity landing = Classic.startFromSplash(app, 30000);
        ClassicScreens.register(landing, "linus@example.org", "penguin-91");
        ClassicSavedPlacesTest.saveHere(landing, app.getString(R.string.home));
        ClassicSavedPlacesTest.driveToBellevue(app, landing);

        Activity places = burger(landing, BurgerMenu.BurgerMenuItemType.SAVED_PLACES);
        View home = ClassicSavedPlacesTest.row(places, app.getString(R.string.home));
        assertTrue(Classic.await(15000, () -> Classic.findText(home, t -> t.toString().equals("Fastest route")) != null));
        home.findViewById(R.id.location_header).performClick();
        Activity routes = next(places);
        assertTrue(Classic.await(10000, () -> ((android.widget.ListView) view(routes, "routes_list")).getAdapter().getCount() >= 2));
        view(routes, "share_action").performClick();
        Activity share = next(routes);

        // The chosen route with its arrival time, and the ways to share it.
        String eta = ((TextView) view(share, "eta")).getText().toString();
        assertTrue(eta, eta.matches("\\d{1,2}:\\d\\d( [AP]M)?"));
        assertEquals(app.getString(R.string.share_eta_email_label),
                ((TextView) view(share, "share_email").findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, view(share, "set_fav").getVisibility());

        view(share, "share_email").performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail takes the arrival time when it is sent: a minute may have turned since the screen was built.
        java.text.DateFormat time = android.text.format.DateFormat.getTimeFormat(app);
        String aMinuteLater = time.format(new java.util.Date(time.parse(eta).getTime() + 60000));
        assertTrue(body, body.contains(eta) || body.contains(aMinuteLater));
        assertTrue(body, body.contains("Fastest route"));

        // A favourite recipient set while the saved places are no longer in memory (dropped behind the editor)
        // still reaches Home on the server.
        view(share, "set_fav").performClick();
        Intent editor = shadowOf(share).getNextStartedActivity();
        LocationsManagerAdapter saved = LocationsManagerAdapter.getInstance(app);
        saved.clearCache();
        shadowOf(share).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("jalteren_share_eta_favorite", "Phone::2065550100"));
        assertTrue("the favourite is saved", Classic.await(10000, () -> {
            saved.requestLocationsServerSynched(null, true);
            Classic.pass(300);
            return saved.getHomeLocationEntity() != null && saved.getHomeLocationEntity().getFavoriteInfo() != null
                    && "2065550100".equals(saved.getHomeLocationEntity().getFavoriteInfo().getReceipientInfo());
        }));
    }
}
