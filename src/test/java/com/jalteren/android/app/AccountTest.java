package com.jalteren.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import com.jalteren.android.app.account.screens.AccountChangePasswordScreen;
import com.jalteren.android.app.account.screens.AccountDetailsScreen;
import com.jalteren.android.app.account.screens.AccountSignInScreen;
import com.jalteren.android.app.account.screens.AccountSignUpScreen;
import com.jalteren.android.app.ui.activities.MainActivity;
import com.jalteren.android.app.ui.fragments.AppDialogFragment;
import com.jalteren.android.app.ui.fragments.LeaderboardFrueFragment;
import com.jalteren.sdk.JalterenCore;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The drawer's account: sign up, sign out, sign in, reset and change password, details, Facebook. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class AccountTest {

    @Test
    public void signUpSignOutSignInResetAndChangePasswordFromTheDrawer() throws Exception {
        MainActivity main = start();
        openAccount(main);
        assertTrue(top(main) instanceof AccountSignInScreen);
        Launcher.click(main, "account_create");
        assertTrue(top(main) instanceof AccountSignUpScreen);
        // an empty e-mail is refused on the spot
        type(main, "password_edit", "first-secret");
        Launcher.click(main, "confirm");
        assertTrue(top(main) instanceof AccountSignUpScreen);
        assertNotNull(((TextView) find(main, "email")).getError());
        assertFalse(signedIn());
        type(main, "email", "driver@example.com");
        Launcher.click(main, "confirm");
        until(AccountTest::signedIn);
        until(() -> label(main).equals("driver@example.com"));

        // sign out from the details screen
        openAccount(main);
        assertTrue(top(main) instanceof AccountDetailsScreen);
        assertEquals("driver@example.com", ((TextView) find(main, "email")).getText().toString());
        Launcher.click(main, "account_sign_out");
        until(() -> !signedIn());

        // sign in: a wrong password is refused; a reset mail is asked for; then the right password
        openAccount(main);
        type(main, "email", "driver@example.com");
        type(main, "password_edit", "wrong-secret");
        Launcher.click(main, "confirm");
        until(() -> ((TextView) find(main, "email")).getError() != null);
        assertFalse(signedIn());
        assertTrue(top(main) instanceof AccountSignInScreen);
        Launcher.click(main, "account_forgot_password");
        type(main, "email", "driver@example.com");
        Launcher.click(main, "md_buttonDefaultPositive");
        type(main, "password_edit", "first-secret");
        Launcher.click(main, "confirm");
        until(AccountTest::signedIn);

        // change the password from the details screen: the SDK then drops its token, and the new password signs in
        openAccount(main);
        Launcher.click(main, "password");
        assertTrue(top(main) instanceof AccountChangePasswordScreen);
        type(main, "old_password", "first-secret");
        // a confirmation that differs by a trailing space is refused
        type(main, "password", "second-secret ");
        type(main, "password_confirm", "second-secret");
        Launcher.click(main, "account_save");
        assertTrue(top(main) instanceof AccountChangePasswordScreen);
        type(main, "password", "second-secret");
        type(main, "password_confirm", "second-secret");
        Launcher.click(main, "account_save");
        until(() -> !(top(main) instanceof AccountChangePasswordScreen));
        assertFalse(signedIn());
        signIn(main, "driver@example.com", "second-secret");
        until(() -> label(main).equals("driver@example.com"));
    }

    @Test
    public void facebookSignInEndsInTheCodesOwnCancelPath() throws Exception {
        MainActivity main = start();
        openAccount(main);
        Launcher.click(main, "facebook_log_in");
        // Facebook's login screen opens; its server can't be reached, and the user backs out
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());
        Activity facebook = Launcher.launch(login);
        facebook.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Launcher.pause);
        shadowOf(main).receiveResult(login, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Launcher.pause);
        // the sign-in screen's cancel branch: the wait dialog closes, a snackbar tells, the screen stays
        assertTrue(top(main) instanceof AccountSignInScreen);
        assertNull(main.getSupportFragmentManager().findFragmentByTag(AppDialogFragment.WaitDialogFragment.TAG));
        assertTrue(((AccountSignInScreen) top(main)).snackbarShown);
        assertFalse(signedIn());
    }

    static MainActivity start() throws Exception {
        Launcher.grantPermissions = true;
        Launcher.deviceLocation = AppStartTest.SEATTLE;
        return (MainActivity) AppStartTest.firstRun();
    }

    /** Opens the drawer and taps its account header. */
    static void openAccount(MainActivity main) {
        AppStartTest.navigationButton(main.toolbar).performClick();
        Launcher.frames(main, Duration.ofSeconds(1));
        Launcher.click(main, "account_name");
    }

    /** Signs in from the drawer's account header. */
    static void signIn(MainActivity main, String email, String password) {
        openAccount(main);
        type(main, "email", email);
        type(main, "password_edit", password);
        Launcher.click(main, "confirm");
        until(AccountTest::signedIn);
    }

    /** Signs up from the drawer's account header. */
    static void signUp(MainActivity main, String email, String password) {
        openAccount(main);
        Launcher.click(main, "account_create");
        type(main, "email", email);
        type(main, "password_edit", password);
        Launcher.click(main, "confirm");
        until(AccountTest::signedIn);
    }

    /** After signing up: the community profile's first-run screen, once it shows the profile, closed with Done. */
    static void closeCommunityIntro(MainActivity main) {
        until(() -> top(main) instanceof LeaderboardFrueFragment && find(main, "profile").hasOnClickListeners());
        Launcher.click(main, "done_btn");
    }

    static boolean signedIn() {
        return JalterenCore.getUserManager().isSignedIn();
    }

    static String label(MainActivity main) {
        return ((TextView) main.findViewById(jalteren.android.ui.R.id.account_name)).getText().toString();
    }

    /** The top account or settings screen. */
    static DialogFragment top(MainActivity main) {
        DialogFragment last = null;
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) last = (DialogFragment) f;
        return last;
    }

    /** The view with this id name on the top dialog that has it, else on the activity's window. */
    static View find(MainActivity main, String name) {
        int id = main.getResources().getIdentifier(name, "id", main.getPackageName());
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            View v = d.isShowing() && d.getWindow() != null ? d.getWindow().getDecorView().findViewById(id) : null;
            if (v != null) return v;
        }
        return main.getWindow().getDecorView().findViewById(id);
    }

    static void type(MainActivity main, String name, String text) {
        TextView field = (TextView) find(main, name);
        field.requestFocus();
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app work (its server calls run on other threads) until the condition holds, at most 30 s. */
    static void until(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(30).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("waited 30 s in vain");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }
}
