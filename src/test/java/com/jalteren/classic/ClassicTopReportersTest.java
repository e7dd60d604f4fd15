package com.jalteren.classic;

import static com.jalteren.classic.ClassicScreens.next;
import static com.jalteren.classic.ClassicScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ListView;
import com.jalteren.lib.view.burgermenu.BurgerMenu;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Top reporters from the burger menu rank who reported on the server; an unregistered user is offered to register. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
public class ClassicTopReportersTest {
    @Test
    public void topReportersListTheDeviceThatReportedAndOfferRegistration() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        Activity landing = Classic.startFromSplash(app, 30000);
        // Another driver reported an accident on the server.
        ClassicScreens.anotherDriverReports(47.6200, -122.3300, 4);

        Activity top = ClassicScreens.burger(landing, BurgerMenu.BurgerMenuItemType.LEADERBOARD);
        ListView list = view(top, "reporters_list_view");
        assertTrue("the ranking arrives", Classic.await(15000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        // The ranking lists the other driver, numbered from 1.
        assertEquals("1.", ((android.widget.TextView) list.getAdapter().getView(0, null, list).findViewById(com.jalteren.lib.R.id.rank_number)).getText().toString());
        boolean listed = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed |= "Community member".equals(((android.widget.TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(com.jalteren.lib.R.id.contributor_name)).getText().toString());
        }
        assertTrue(listed);

        // Unregistered: the reminder stands instead of the user's details; "Me" shows why there is no score.
        assertEquals(View.VISIBLE, view(top, "auth_remainder_container").getVisibility());
        assertEquals(View.GONE, view(top, "details_container").getVisibility());
        view(top, "radioUser").performClick();
        assertEquals(app.getString(com.jalteren.lib.R.string.toast_not_registration_error_message),
                ((android.widget.TextView) view(top, "empty_message")).getText().toString());
        view(top, "button_yes").performClick();
        assertEquals("com.jalteren.lib.registration.CreateAccountActivity", next(top).getClass().getName());
    }
}
