package com.jalteren.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.jalteren.android.app.ui.activities.MainActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The drawer's feedback entry starts a mail to the feedback address that names the app's version. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class FeedbackMailTest {

    @Test
    public void feedbackEntryStartsAMailWithTheAppsVersion() throws Exception {
        MainActivity main = AccountTest.start();
        shadowOf(main).clearNextStartedActivities();
        AppStartTest.navigationButton(main.toolbar).performClick();
        Launcher.frames(main, Duration.ofSeconds(1));
        Launcher.click(main, "preference_feedback");

        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(" " + version + " for android"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(version));
        Launcher.frames(main, Duration.ofSeconds(1));
        assertTrue(!main.drawerFragment.isDrawerOpen());
    }
}
