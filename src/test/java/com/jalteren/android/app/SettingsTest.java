package com.jalteren.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import com.jalteren.android.app.ui.activities.MainActivity;
import com.jalteren.android.app.ui.preferences.screens.PreferenceScreenAbout;
import com.jalteren.android.app.ui.preferences.screens.PreferenceScreenDeveloperOptions;
import com.jalteren.android.app.ui.preferences.screens.PreferenceScreenMapAlertSettings;
import com.jalteren.android.app.ui.preferences.screens.PreferenceScreenNavigationSettings;
import com.jalteren.android.app.ui.preferences.screens.PreferenceScreenSoundSettings;
import com.jalteren.android.app.ui.preferences.widgets.PreferenceSwitch;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.UserPropertyManager;
import com.jalteren.sdk.model.UserProperties;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The drawer's settings screens; changed settings persist and reach the server; 5 taps on About open developer options. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class SettingsTest {

    @Test
    public void settingsScreensOpenFromTheDrawerAndChangedSettingsPersistAndReachTheServer() throws Exception {
        onlineNetwork();
        MainActivity main = AccountTest.start();
        AccountTest.signUp(main, "settings@example.com", "settings-secret");

        // the map alert settings: parking on the map (off at first) is turned on, and stays on when the screen reopens
        open(main, "preference_map_alert_settings", PreferenceScreenMapAlertSettings.class);
        PreferenceSwitch parking = row(main, "Parking");
        assertFalse(parking.isOn());
        parking.performClick();
        close(main);
        open(main, "preference_map_alert_settings", PreferenceScreenMapAlertSettings.class);
        assertTrue(row(main, "Parking").isOn());
        close(main);

        // the navigation settings: avoid tolls
        open(main, "preference_navigation", PreferenceScreenNavigationSettings.class);
        row(main, "Avoid tolls").performClick();
        close(main);
        open(main, "preference_sound", PreferenceScreenSoundSettings.class);
        assertTrue(row(main, "Voice guidance").isOn());
        close(main);

        // both reach the user's properties on the server
        AccountTest.until(() -> "true".equals(serverProperty("default_preference_map_alert_settings_parking"))
                && "true".equals(serverProperty("preference_navigation_avoid_tolls")));

        // About: four quick taps on the logo do nothing; five open the developer options
        open(main, "preference_about", PreferenceScreenAbout.class);
        View logo = AccountTest.find(main, "about_logo");
        tap(logo, 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(AccountTest.top(main) instanceof PreferenceScreenAbout);
        tap(logo, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AccountTest.top(main) instanceof PreferenceScreenDeveloperOptions);
    }

    /** The device's network is up and validated (WorkManager's jobs that need a connection wait for that). */
    static void onlineNetwork() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** Opens the drawer and taps the settings entry with this id. */
    static void open(MainActivity main, String entry, Class<?> screen) {
        AppStartTest.navigationButton(main.toolbar).performClick();
        Launcher.frames(main, Duration.ofSeconds(1));
        Launcher.click(main, entry);
        assertEquals(screen, AccountTest.top(main).getClass());
    }

    /** The screen's toolbar navigation button closes it. */
    static void close(MainActivity main) {
        DialogFragment screen = AccountTest.top(main);
        AppStartTest.navigationButton((ViewGroup) AccountTest.find(main, "toolbar")).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Launcher.pause);
        assertFalse(screen.isAdded());
    }

    /** The setting row with this label on the top screen. */
    static PreferenceSwitch row(MainActivity main, String label) {
        PreferenceSwitch found = find(AccountTest.top(main).getDialog().getWindow().getDecorView(), label);
        if (found == null) throw new AssertionError("no setting " + label);
        return found;
    }

    static PreferenceSwitch find(View view, String label) {
        if (view instanceof PreferenceSwitch && ((PreferenceSwitch) view).text.getText().toString().equals(label)) return (PreferenceSwitch) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PreferenceSwitch found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            view.performClick();
            SystemClock.sleep(100);
        }
    }

    /** The signed-in user's app property as the server holds it. */
    static String serverProperty(String key) {
        AtomicReference<Map<String, String>> read = new AtomicReference<>();
        JalterenCore.getUserPropertyManager().getUserProperties(new UserPropertyManager.GetUserPropertiesOptions(),
                new UserPropertyManager.IGetUserPropertiesListener() {
                    @Override
                    public void onResult(UserProperties properties) {
                        read.set(properties.getAllAppProperties());
                    }

                    @Override
                    public void onError(com.jalteren.sdk.Error error) {
                    }
                });
        AccountTest.until(() -> read.get() != null);
        return read.get().get(key);
    }
}
