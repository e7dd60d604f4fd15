package com.jalteren.classic;

import static com.jalteren.classic.ClassicScreens.clickPreference;
import static com.jalteren.classic.ClassicScreens.next;
import static com.jalteren.classic.ClassicScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.TextView;
import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.view.burgermenu.BurgerMenu;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Registering from the settings' account row (an empty e-mail refused with its message), changing its e-mail, signing out, signing in with the new one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClassicStubApp.class, shadows = PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
public class ClassicAccountTest {
    @Test
    public void registerAndSignOutFromTheSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Classic.setDeviceLocation(app, Classic.LAT, Classic.LON);
        Activity landing = Classic.startFromSplash(app, 30000);
        PreferenceActivity settings = (PreferenceActivity) ClassicScreens.burger(landing, BurgerMenu.BurgerMenuItemType.SETTINGS);
        assertEquals(app.getString(R.string.settings_account_accountregister), settings.findPreference("preferenceSignIn").getTitle().toString());

        clickPreference(settings, "preferenceSignIn");
        Activity account = next(settings);
        EditText email = view(account, "emailForm");
        EditText password = view(account, "passwordForm");
        // Leaving the e-mail field empty: refused, with its message in the message bar.
        email.setText("");
        email.requestFocus();
        password.requestFocus();
        Classic.pass(300);
        TextView message = view(account, "msg_text");
        assertEquals(app.getString(R.string.error_email_not_valid), message.getText().toString());
        assertFalse(view(account, "nextBtn").isEnabled());

        email.setText("ada@example.org");
        password.setText("secret-42");
        view(account, "nextBtn").performClick();
        assertTrue("the registration completes", Classic.await(20000, account::isFinishing));
        assertTrue(UserPreferences.isUserRegistered());

        // The settings now show the account: its e-mail, and the row that signs out.
        ClassicScreens.backTo(settings);
        assertEquals("ada@example.org", settings.findPreference("preferenceAccountEmail").getSummary().toString());
        // The account's e-mail changed from its row: the server's account moves to the new address.
        clickPreference(settings, "preferenceAccountEmail");
        Activity change = next(settings);
        ((EditText) view(change, "input_field")).setText("ada.new@example.org");
        view(change, "settings_save_btn").performClick();
        assertTrue("the change completes", Classic.await(20000, change::isFinishing));
        ClassicScreens.backTo(settings);
        assertEquals(app.getString(R.string.settings_account_sign_out), settings.findPreference("preferenceSignIn").getTitle().toString());
        clickPreference(settings, "preferenceSignIn");
        android.app.AlertDialog signOut = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        signOut.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Classic.pass(200);
        assertFalse(UserPreferences.isUserRegistered());
        assertTrue(settings.isFinishing());
        assertNotNull("the app restarts", org.robolectric.Shadows.shadowOf(settings).getNextStartedActivity());

        // Signing in again from the settings' sign-in row: a wrong password is refused, the right one signs in.
        settings = (PreferenceActivity) ClassicScreens.burger(Classic.startFromSplash(app, 30000), BurgerMenu.BurgerMenuItemType.SETTINGS);
        clickPreference(settings, "preferenceSignIn");
        Activity signIn = next(settings);
        ((EditText) view(signIn, "emailForm")).setText("ada.new@example.org");
        ((EditText) view(signIn, "passwordForm")).setText("wrong-one");
        view(signIn, "nextBtn").performClick();
        assertTrue("a wrong password is refused with its message", Classic.await(20000, () -> Classic.findText(signIn.getWindow().getDecorView(),
                t -> app.getString(R.string.csreason_invalid_password).contentEquals(t)) != null));
        assertFalse(UserPreferences.isUserRegistered());
        ((EditText) view(signIn, "passwordForm")).setText("secret-42");
        view(signIn, "nextBtn").performClick();
        assertTrue("the sign-in completes", Classic.await(20000, signIn::isFinishing));
        assertTrue(UserPreferences.isUserRegistered());
        assertEquals("ada.new@example.org", UserPreferences.getEmail());
    }
}
