package com.jalteren.classic;

import static com.jalteren.classic.ClassicScreens.burger;
import static com.jalteren.classic.ClassicScreens.next;
import static com.jalteren.classic.ClassicScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.jalteren.lib.R;
import com.jalteren.lib.push.pretrip.notification.PreTripNotificationView;
import com.jalteren.lib.view.burgermenu.BurgerMenu;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The departure alerts list from the burger menu (Home and Work to set up) and the wizard that adds one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = {PlayServicesInstalled.class, ClassicAddressSearchTest.GeocoderOutOfService.class},
        instrumentedPackages = "com.google.android.gms.common")
public class ClassicPreTripWizardTest {
    @Test
    public void theAlertsListOffersHomeAndWorkAndTheWizardStepsThroughThePlaces() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        Activity landing = Classic.startFromSplash(app, 30000);

        // Unregistered: adding an alert asks to register first.
        Activity alerts = burger(landing, BurgerMenu.BurgerMenuItemType.NOTIFICATIONS);
        ClassicScreens.appBar(alerts, 4);
        assertEquals("com.jalteren.lib.registration.CreateAccountActivity", ClassicScreens.started(alerts));
        shadowOf(alerts).getNextStartedActivity();
        alerts.finish();
        ClassicScreens.backTo(landing);

        ClassicScreens.register(landing, "margaret@example.org", "apollo-11");
        alerts = burger(landing, BurgerMenu.BurgerMenuItemType.NOTIFICATIONS);
        LinearLayout list = view(alerts, "notifications_list");
        final Activity shown = alerts;
        assertTrue("Home and Work are listed", Classic.await(15000, () -> list.getChildCount() == 2));
        PreTripNotificationView home = (PreTripNotificationView) list.getChildAt(0);
        assertEquals(app.getString(R.string.pre_trip_add_notification),
                ((TextView) home.findViewById(R.id.default_text)).getText().toString());

        // The wizard from the app bar: first where to, then where from; the free user may start only from a saved place.
        ClassicScreens.appBar(shown, 4);
        Activity wizard = next(shown);
        ViewFlipper steps = view(wizard, "wizard");
        assertEquals("where to, where from, the route, the times", 4, steps.getChildCount());
        assertEquals(0, steps.getDisplayedChild());
        assertEquals(app.getString(R.string.places_add_location_label), ((TextView) view(wizard, "header_text")).getText().toString());
        assertEquals(View.VISIBLE, steps.getChildAt(1).findViewById(R.id.current_location_lock).getVisibility());
        assertTrue(steps.getChildAt(1).findViewById(R.id.saved_place_button).isEnabled());

        // Where to: here, confirmed; the wizard moves on to where from.
        steps.getChildAt(0).findViewById(R.id.current_location_button).performClick();
        boolean offered = Classic.await(15000, () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.button_ok) != null);
        assertTrue("the address of here is offered: " + Classic.dialogText(org.robolectric.shadows.ShadowDialog.getLatestDialog()), offered);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        Classic.pass(300);
        assertEquals(1, steps.getDisplayedChild());

        // Back, and back on the first step, leaves the wizard without an alert.
        view(wizard, "icon_back").performClick();
        assertEquals(0, steps.getDisplayedChild());
        view(wizard, "icon_back").performClick();
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wizard).getResultCode());
    }
}
