package com.jalteren.classic;

import static com.jalteren.classic.ClassicScreens.clickPreference;
import static com.jalteren.classic.ClassicScreens.next;
import static com.jalteren.classic.ClassicScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.preference.PreferenceActivity;
import android.widget.ImageView;
import android.widget.TextView;
import com.jalteren.lib.R;
import com.jalteren.lib.billing.BillingManager;
import com.jalteren.lib.view.burgermenu.BurgerMenu;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** An "Other" place leads to the upsell; the upsell screen from the settings' upgrade row; the purchase is refused (billing stays unpaid) and "No thanks" leaves it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = {PlayServicesInstalled.class, ClassicAddressSearchTest.GeocoderOutOfService.class},
        instrumentedPackages = "com.google.android.gms.common")
public class ClassicUpsellTest {
    @Test
    public void upsellShowsBothOffersAndTheRefusedPurchaseLeavesTheUserUnpaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        Activity landing = Classic.startFromSplash(app, 30000);

        // An "Other" place is premium: saving one from the saved places' search leads to sign-up and the upsell.
        Activity places = ClassicScreens.burger(landing, BurgerMenu.BurgerMenuItemType.SAVED_PLACES);
        ClassicScreens.appBar(places, 3);
        Activity picker = next(places);
        assertTrue(Classic.await(10000, () -> ((TextView) view(picker, "current_location_address")).getText().length() > 0));
        view(picker, "current_location").performClick();
        Activity signUp = next(picker);
        assertEquals("com.jalteren.lib.activity.UpsellActivity", ClassicScreens.started(signUp));
        org.robolectric.Shadows.shadowOf(signUp).getNextStartedActivity();
        places.finish();
        ClassicScreens.backTo(landing);

        PreferenceActivity settings = (PreferenceActivity) ClassicScreens.burger(landing, BurgerMenu.BurgerMenuItemType.SETTINGS);

        clickPreference(settings, "jalteren_upgrade");
        Activity upsell = next(settings);
        String placesTitle = ((TextView) view(upsell, "section_unlimited_places").findViewById(R.id.section_title)).getText().toString();
        assertEquals(app.getString(R.string.upsell_header_multiple_places_text).toUpperCase(), placesTitle.toUpperCase());
        assertEquals(app.getString(R.string.upsell_gas_stations_text),
                ((TextView) view(upsell, "section_gas_stations").findViewById(R.id.description)).getText().toString());
        assertTrue(((ImageView) view(upsell, "section_gas_stations").findViewById(R.id.image)).getDrawable() != null);

        // Go premium: the store refuses, the user is told and stays unpaid, and may try again or decline.
        view(upsell, "upsell_go_premium_button").performClick();
        assertEquals(app.getString(R.string.billing_subscription_purchase_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(BillingManager.hasPremiumSubscription());
        assertTrue(view(upsell, "upsell_go_premium_button").isEnabled());
        assertFalse(upsell.isFinishing());

        view(upsell, "upsell_no_thanks_button").performClick();
        assertTrue(upsell.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(upsell).getResultCode());
    }
}
