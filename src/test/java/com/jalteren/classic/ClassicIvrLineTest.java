package com.jalteren.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.jalteren.lib.R;
import com.jalteren.lib.activity.JalterenMapActivity;
import com.jalteren.lib.core.Globals;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The IVR line the server offers in the device's city shows in the map's banner and is dialled on confirmation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
public class ClassicIvrLineTest {
    @Test
    public void theMapShowsTheCitysTrafficLineAndDialsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        Activity news = Classic.startFromSplash(app, 30000);
        // The landing page asks the server for the line of the device's city (Seattle has one).
        assertTrue("the IVR settings arrive", Classic.await(15000, () -> Globals.IVR_PHONE != null));
        assertEquals("206-555-0142#", Globals.IVR_PHONE.getPhoneNumber());

        Activity map = Classic.start(JalterenMapActivity.class, new Intent(news, JalterenMapActivity.class)).get();
        View bar = map.findViewById(R.id.ivr_bar);
        assertTrue("the map shows the IVR banner", Classic.await(15000, () -> bar.isShown()));
        assertEquals("Call for Seattle traffic", ((TextView) bar.findViewById(R.id.ivr_banner_text)).getText().toString());

        // A tap opens the confirmation; "no" dials nothing, "yes" dials the server's number.
        bar.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        assertEquals("Hear the traffic on your commute, hands free", ((TextView) confirm.findViewById(R.id.ivr_description)).getText().toString());
        confirm.findViewById(R.id.button_no).performClick();
        Intent none = shadowOf(map).getNextStartedActivity();
        assertTrue("no dials nothing", none == null || !Intent.ACTION_DIAL.equals(none.getAction()));
        bar.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
        Intent dial = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:206-555-0142%23", dial.getDataString());
    }
}
