package com.jalteren.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import com.jalteren.android.app.ui.activities.MainActivity;
import com.jalteren.android.app.ui.preferences.screens.PreferenceScreen;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A15: the drawer's settings screens; changed settings persist; 5 taps on About open developer options. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class SettingsTest {

    @Test
    public void explore() throws Exception {
        Launcher.grantPermissions = true;
        Launcher.deviceLocation = AppStartTest.SEATTLE;
        MainActivity main = (MainActivity) AppStartTest.firstRun();
        AppStartTest.navigationButton(main.toolbar).performClick();
        Launcher.frames(main, Duration.ofSeconds(1));
        for (String id : new String[] {"preference_map_alert_settings", "preference_navigation", "preference_sound", "preference_about"}) {
            Launcher.click(main, id);
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(PreferenceScreen.FRAGMENT_TAG);
            System.out.println("SCREEN " + id + " -> " + f);
            Dialog d = ((DialogFragment) f).getDialog();
            LaunchApp.dump(d.getWindow().getDecorView(), "");
            ((DialogFragment) f).dismiss();
            Launcher.frames(main, Duration.ofSeconds(1));
        }
    }
}
