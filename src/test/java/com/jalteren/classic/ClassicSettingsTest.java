package com.jalteren.classic;

import static com.jalteren.classic.ClassicScreens.clickPreference;
import static com.jalteren.classic.ClassicScreens.next;
import static com.jalteren.classic.ClassicScreens.started;
import static com.jalteren.classic.ClassicScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.activity.SettingsActivity;
import com.jalteren.lib.view.burgermenu.BurgerMenu;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Settings from the burger menu, their sub-screens, two settings that persist (one test a class: the classic app's singletons outlive a test). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
public class ClassicSettingsTest {
    private Activity landing;

    @Before
    public void startInSeattle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        landing = Classic.startFromSplash(app, 30000);
    }

    @Test
    public void settingsAndTheirSubScreensKeepWhatTheUserSets() throws Exception {
        PreferenceActivity settings = (PreferenceActivity) ClassicScreens.burger(landing, BurgerMenu.BurgerMenuItemType.SETTINGS);
        assertEquals(SettingsActivity.class, settings.getClass());

        // Gas stations are premium: for an unpaid user the box stays clear and the upsell opens.
        assertFalse(((CheckBoxPreference) clickPreference(settings, "showGasStationsFlag")).isChecked());
        assertEquals("com.jalteren.lib.activity.UpsellActivity", started(settings));
        shadowOf(settings).getNextStartedActivity();

        // Cameras off: stored, and a new settings screen shows it off.
        assertFalse(((CheckBoxPreference) clickPreference(settings, "showCamerasFlag")).isChecked());
        assertFalse(UserPreferences.getShowCamerasFlag());

        // Traffic alerts on, with a 5 mi radius picked from its list.
        clickPreference(settings, "notification_alerts_preference");
        PreferenceActivity alerts = (PreferenceActivity) next(settings);
        assertTrue(((CheckBoxPreference) clickPreference(alerts, "traffic_alerts")).isChecked());
        clickPreference(alerts, "alert_radius");
        AlertDialog radius = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("5 " + settings.getString(com.jalteren.lib.R.string.unit_miles), radius.getListView().getAdapter().getItem(3).toString());
        radius.getListView().performItemClick(null, 3, 3);
        Classic.pass(100);
        assertTrue(UserPreferences.getShowTrafficAlertsFlag());
        assertEquals(5.0, UserPreferences.getAlertRadius(), 1e-9);

        // Out of town mode: Save stores it.
        clickPreference(settings, "out_of_town_mode_preference");
        PreferenceActivity outOfTown = (PreferenceActivity) next(settings);
        clickPreference(outOfTown, "out_of_town_enabled");
        view(outOfTown, "settings_save_btn").performClick();
        assertTrue(UserPreferences.isOutOfTownModeEnabled());
        assertTrue(outOfTown.isFinishing());

        // The departure alerts screen opens with its switch.
        clickPreference(settings, "pretripnotification_alerts_preference");
        PreferenceActivity preTrip = (PreferenceActivity) next(settings);
        assertNotNull(preTrip.findPreference("pre_trip_enabled"));

        // The landing page's incidents section opens the incident filter; police off is stored.
        view(landing, "incidents_section").findViewById(landing.getResources().getIdentifier("btn_configure", "id", landing.getPackageName())).performClick();
        PreferenceActivity incidents = (PreferenceActivity) next(landing);
        assertFalse(((CheckBoxPreference) clickPreference(incidents, "showPoliceFlag")).isChecked());
        assertFalse(UserPreferences.getShowPoliceFlag());

        PreferenceActivity again = Classic.start(SettingsActivity.class, new android.content.Intent(settings, SettingsActivity.class)).get();
        assertFalse(((CheckBoxPreference) again.findPreference("showCamerasFlag")).isChecked());
        assertFalse(((CheckBoxPreference) again.findPreference("showGasStationsFlag")).isChecked());
    }
}
