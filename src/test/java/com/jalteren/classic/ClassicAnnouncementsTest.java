package com.jalteren.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;
import com.jalteren.lib.R;
import com.jalteren.lib.announcements.AnnouncementManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The server's announcement, asked for by the splash, shows over the landing page once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
public class ClassicAnnouncementsTest {
    @Test
    public void theServersAnnouncementIsShownOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        Activity news = Classic.startFromSplash(app, 30000);
        assertTrue("the announcement shows", Classic.await(15000, () -> announcement() != null));
        Dialog shown = announcement();
        assertEquals("Cameras on I-405 in Bellevue are now in the app.", ((TextView) shown.findViewById(R.id.action_description)).getText().toString());
        assertEquals("Later", ((TextView) shown.findViewById(R.id.button_cancel)).getText().toString());

        // "Later" closes it; asked again, the server's announcement is not shown a second time.
        shown.findViewById(R.id.button_cancel).performClick();
        assertTrue(!shown.isShowing());
        AnnouncementManager.getInstance().checkAnnouncementsAsync();
        Classic.pass(3000);
        Dialog latest = announcement();
        assertTrue("not shown again", latest == null || latest == shown);
    }

    /** The announcement dialog showing, if any. */
    private static Dialog announcement() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.action_description) != null
                && "New traffic cameras".contentEquals(((TextView) d.findViewById(R.id.textview_title_label)).getText()) ? d : null;
    }
}
