package com.jalteren.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import app.di.AppComponentHolder;
import app.di.AppComponentImpl;
import app.ui.settings.MapPreferences;
import com.google.android.gms.maps.model.Marker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.jalteren.android.app.ui.preferences.screens.PreferenceScreen;
import com.jalteren.android.app.ui.preferences.screens.PreferenceScreenAbout;
import com.jalteren.android.app.ui.preferences.screens.PreferenceScreenDeveloperOptions;
import com.jalteren.sdk.autotelligent.terminals.TerminalDetectionLocationUpdateService;
import com.jalteren.sdk.autotelligent.viewer.TripLogViewerActivity;
import com.jalteren.sdk.autotelligent.viewer.TripLogViewerUtils;
import com.jalteren.sdk.autotelligent.viewer.TripLogger;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SDK's terminal detection logs the fixes of a drive; five taps on About's logo lead to the trip log viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class TripLogTest {

    @Test
    public void drivenFixesAppearInTheTripLogViewerOpenedFromDeveloperOptions() throws Exception {
        Launcher.grantPermissions = true;
        Launcher.deviceLocation = AppStartTest.SEATTLE;
        Application app = RuntimeEnvironment.getApplication();
        Activity main = AppStartTest.firstRun();

        // a drive north, a fix a minute (terminal detection asks for one a minute)
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 1; i <= 4; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(47.6062 + i * 0.01);
            fix.setLongitude(-122.3321);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        }
        // the system's job scheduler hands the location updates enqueued for the detection service to it
        // (Robolectric keeps the enqueued job, not its work)
        for (Intent work : shadowOf(app).getBroadcastIntents()) {
            if (TerminalDetectionLocationUpdateService.class.getName().equals(work.getAction())) {
                Robolectric.setupService(TerminalDetectionLocationUpdateService.class).onHandleWork(work);
            }
        }

        // About (a settings link), five quick taps on its logo: developer options; then its trip log button
        MapPreferences remote = ((AppComponentImpl) AppComponentHolder.INSTANCE.main()).remotePreferencesProvider.get();
        remote.handleAction(main, new MapPreferences.DeepLink("About", "screen", PreferenceScreenAbout.class.getName()));
        shadowOf(Looper.getMainLooper()).idle();
        Launcher.pause = Duration.ofMillis(150);
        Launcher.click(main, "about_logo", "about_logo", "about_logo", "about_logo");
        assertTrue(screen(main) instanceof PreferenceScreenAbout); // four taps are not enough
        Launcher.click(main, "about_logo");
        assertTrue(screen(main) instanceof PreferenceScreenDeveloperOptions);
        Launcher.pause = Duration.ofSeconds(3);
        Launcher.click(main, "dev_options_open_trip_viewer");
        Activity viewer = Launcher.follow(main);
        assertEquals(TripLogViewerActivity.class, viewer.getClass());

        // the viewer marks each logged fix (terminal location samples, event 100) on its map
        List<Double> marked = new ArrayList<>();
        assertTrue(BackgroundUploadTest.await(() -> {
            marked.clear();
            for (Marker m : ((TripLogViewerActivity) viewer).googleMap.getMarkers()) marked.add(m.getPosition().latitude);
            return marked.size() >= 4;
        }));
        for (double lat : new double[] {47.6062, 47.6262, 47.6362, 47.6462}) {
            assertTrue(lat + " in " + marked, marked.stream().anyMatch(m -> Math.abs(m - lat) < 1e-9));
        }
    }

    @Test
    public void aMarkersTextNamesItsEvent() {
        // a trip start (event 2) logged at Seattle
        TripLogger.Entry start = TripLogger.INSTANCE.new Entry(1, 2, 0, 47.6062, -122.3321, "");
        String text = TripLogViewerUtils.entryToText(RuntimeEnvironment.getApplication(), start);
        assertTrue(text, text.contains("2 (Trip log viewer msg trip start)"));
    }

    /** The settings screen shown (a dialog fragment). */
    static Fragment screen(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(PreferenceScreen.FRAGMENT_TAG);
    }
}
