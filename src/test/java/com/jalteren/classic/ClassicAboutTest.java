package com.jalteren.classic;

import static com.jalteren.classic.ClassicScreens.clickPreference;
import static com.jalteren.classic.ClassicScreens.next;
import static com.jalteren.classic.ClassicScreens.started;
import static com.jalteren.classic.ClassicScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.widget.TextView;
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

/** Legends and about from the settings, five taps on the logo to the hidden build info, the privacy page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
public class ClassicAboutTest {
    private Activity landing;

    @Before
    public void startInSeattle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        landing = Classic.startFromSplash(app, 30000);
    }

    @Test
    public void legendsAboutAndFiveTapsToTheHiddenBuildInfo() throws Exception {
        PreferenceActivity settings = (PreferenceActivity) ClassicScreens.burger(landing, BurgerMenu.BurgerMenuItemType.SETTINGS);

        clickPreference(settings, "jalteren_legend");
        Activity legends = next(settings);
        assertNotNull("the road-closure swatch is drawn", view(legends, "legend_traffic_indicator_closed").getBackground());

        clickPreference(settings, "jalteren_about");
        Activity about = next(settings);
        // Four quick taps on the logo open nothing; the fifth opens the build info.
        for (int i = 0; i < 4; i++) view(about, "about_application_icon_image").performClick();
        assertNull(started(about));
        view(about, "about_application_icon_image").performClick();
        Activity info = next(about);
        String text = ((TextView) view(info, "content")).getText().toString();
        assertTrue(text, text.contains("ConsumerId: " + UserPreferences.getDeviceId()));
        assertTrue(text, text.contains("Always premium: false"));

        // Its privacy link: the page opens with its app bar and loads the address.
        view(about, "about_privacy_link_text").performClick();
        Activity web = next(about);
        view(web, "app_bar");
        assertEquals("http://site.example/privacy-policy", shadowOf((android.webkit.WebView) view(web, "extraWebView")).getLastLoadedUrl());
    }
}
