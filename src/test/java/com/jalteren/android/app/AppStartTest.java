package com.jalteren.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import com.jalteren.android.app.ui.activities.FirstRunActivity;
import com.jalteren.android.app.ui.activities.MainActivity;
import com.jalteren.android.app.ui.activities.NavigationActivity;
import com.jalteren.android.app.ui.fragments.MapHostFragment;
import com.jalteren.android.app.ui.fragments.PlacesFragment;
import app.map.navigation.MapInitializer;
import com.jalteren.sdk.JalterenCore;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's start from its launcher: first run, consent, location permission, main screen; and the denied branch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class AppStartTest {
    static final double[] SEATTLE = {47.6062, -122.3321};

    @Before
    public void device() {
        Launcher.deviceLocation = SEATTLE;
    }

    static Activity firstRun() throws Exception {
        return Launcher.run(Launcher.intent(RuntimeEnvironment.getApplication(), "", ""), LaunchApp.FIRST_RUN.split(","));
    }

    @Test
    public void firstRunThroughConsentAndPermissionReachesTheMapAndPlacesTabsAndTheDrawer() throws Exception {
        Launcher.grantPermissions = true;
        Activity activity = firstRun();

        assertEquals(MainActivity.class, activity.getClass());
        MainActivity main = (MainActivity) activity;
        assertFalse(main.isFinishing());
        assertTrue(JalterenCore.isInitialized());
        assertTrue(main.localPreferences.getBoolean("preference_terms_accepted", false));
        assertTrue(main.localPreferences.getBooleanPref("preference_gdpr_accepted"));

        // the start screen is the map tab; the places tab is one click on the tab strip away
        assertEquals(2, main.tabHost.tabs.size());
        assertEquals(0, main.tabHost.getCurrentTab());
        assertTrue(main.tabHost.tabs.get(0).fragment instanceof MapHostFragment);
        assertTrue(main.tabHost.tabs.get(0).fragment.isVisible());
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.tabs)).getChildAt(0);
        strip.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, main.tabHost.getCurrentTab());
        assertTrue(main.tabHost.tabs.get(1).fragment instanceof PlacesFragment);
        assertTrue(main.tabHost.tabs.get(1).fragment.isVisible());

        // the toolbar's navigation button opens the drawer
        assertFalse(main.drawerFragment.isDrawerOpen());
        navigationButton(main.toolbar).performClick();
        Launcher.frames(main, Duration.ofSeconds(1));
        assertTrue(main.drawerFragment.isDrawerOpen());
    }

    @Test
    public void deniedLocationPermissionClosesTheFirstRunScreenAndTheSdkStaysDown() throws Exception {
        Launcher.grantPermissions = false;
        Activity activity = firstRun();

        assertEquals(FirstRunActivity.class, activity.getClass());
        assertTrue(activity.isFinishing());
        assertFalse(JalterenCore.isInitialized());
    }

    @Test
    public void locationGrantedDuringTheConsentPagesStillWaitsForConsent() throws Exception {
        Launcher.grantPermissions = true;
        Activity first = Launcher.start(Launcher.intent(RuntimeEnvironment.getApplication(), "", ""));
        // location was granted before the first run, so the SDK starts; on a slow network it gets ready only once the
        // consent pages show
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
        ((App) RuntimeEnvironment.getApplication()).initializeJalterenCore();
        for (int i = 0; i < 200 && !JalterenCore.isReady(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Launcher.pause);

        // the ready SDK does not skip the consent pages; accepting them opens the main screen
        assertEquals(FirstRunActivity.class, first.getClass());
        assertNull(shadowOf(first).peekNextStartedActivity());
        Launcher.click(first, "start", "accept", "accept");
        assertEquals(MainActivity.class, Launcher.follow(first).getClass());
    }

    @Test
    public void turnByTurnNavigationStaysBehindTheMapEngineLicenceCheck() throws Exception {
        Launcher.grantPermissions = true;
        Activity main = firstRun();

        // the engine reports itself not initialized (its developer key can't be validated here)
        assertFalse(MapInitializer.isInitialized());
        Activity navigation = Robolectric.buildActivity(NavigationActivity.class, new Intent(main, NavigationActivity.class)).create().get();
        assertTrue(navigation.isFinishing());
    }

    @Test
    public void theMapEngineIsNotReadyBeforeItReportsItsStart() {
        // the engine answers later on the main thread; until then (and after its refusal) navigation is not offered
        MapInitializer.initializeSkMaps(RuntimeEnvironment.getApplication());
        assertFalse(MapInitializer.isInitialized());
    }

    static View navigationButton(ViewGroup toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        }
        throw new AssertionError("no navigation button on the toolbar");
    }
}
