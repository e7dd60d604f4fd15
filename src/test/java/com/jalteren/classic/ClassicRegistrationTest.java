package com.jalteren.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.registration.CreateAccountActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A new user registers from the account screen and ends registered, with a community name from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
public class ClassicRegistrationTest {
    @Test
    public void aRegistrationEndsRegistered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        Activity news = Classic.startFromSplash(app, 30000);
        Activity account = Classic.start(CreateAccountActivity.class, new Intent(news, CreateAccountActivity.class)).get();
        EditText email = account.findViewById(R.id.emailForm);
        EditText password = account.findViewById(R.id.passwordForm);

        // A password too short: not sent.
        email.setText("jane.roe@example.com");
        password.setText("abc");
        account.findViewById(R.id.nextBtn).performClick();
        Classic.pass(1000);
        assertFalse(UserPreferences.isUserRegistered());
        assertFalse(account.findViewById(R.id.nextBtn).isEnabled());

        password.setText("s3cret-pass");
        account.findViewById(R.id.nextBtn).performClick();
        assertTrue("the registration completes", Classic.await(20000, account::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        assertTrue(UserPreferences.isUserRegistered());
        assertEquals("jane.roe@example.com", UserPreferences.getEmail());
        // The server knew no name for the new user: one made from the address is set there and kept.
        assertTrue(UserPreferences.getCommunityName(), UserPreferences.getCommunityName().startsWith("jane"));
    }
}
