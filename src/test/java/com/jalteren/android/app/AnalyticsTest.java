package com.jalteren.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import app.analytics.CompositeAnalyticsTracker;
import app.analytics.MixpanelTracker;
import com.jalteren.android.app.ui.activities.MainActivity;
import com.jalteren.android.app.ui.fragments.MapFiltersFragment;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** A user action on the main screen reaches every analytics tracker, Mixpanel's included. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class AnalyticsTest {

    @Test
    public void theMapFilterButtonIsTrackedByMixpanelAndTheLog() throws Exception {
        Launcher.grantPermissions = true;
        Launcher.deviceLocation = AppStartTest.SEATTLE;
        MainActivity main = (MainActivity) AppStartTest.firstRun();
        MixpanelTracker mixpanel = (MixpanelTracker) CompositeAnalyticsTracker.getInstance().trackers.get(0);
        assertNotNull(mixpanel.mixpanel);
        assertEquals("mixpanel-token-placeholder", mixpanel.readApiKey(main));

        // the filter button opens the map filters (tracked); pressed again it closes them (not tracked)
        Launcher.click(main, "filter_switch");
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(MapFiltersFragment.TAG));
        Launcher.click(main, "filter_switch");

        assertEquals(1, ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().filter(l -> l.msg.startsWith("map:LayersActive")).count());
        assertTrue(BackgroundUploadTest.await(() -> mixpanelEvents(main).contains("{\"event\":\"LayersActive\"")));
        assertEquals(1, mixpanelEvents(main).split("\\{\"event\":\"LayersActive\"", -1).length - 1);
    }

    /** The events that the Mixpanel library queued in its own database for its server. */
    static String mixpanelEvents(Context context) {
        File db = context.getDatabasePath("mixpanel");
        if (!db.exists()) return "";
        StringBuilder out = new StringBuilder();
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = database.rawQuery("SELECT data FROM events", null)) {
            while (c.moveToNext()) out.append(c.getString(0)).append('\n');
        } catch (RuntimeException e) {
            return "";
        }
        return out.toString();
    }
}
