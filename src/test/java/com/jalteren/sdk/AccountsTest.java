package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalteren.sdk.authentication.Account;
import org.junit.Test;

public class AccountsTest extends SdkTestBase {
    /** As AccountSignUpScreen: the device's user gets an e-mail and password; signed out, it signs in with them. */
    @Test
    public void signUpThenSignIn() {
        awaitToken();
        UserManager users = JalterenCore.getUserManager();
        Outcome<Boolean> signedUp = new Outcome<>();
        users.update(new UserManager.UserUpdateOptions().setSignInName("ann@example.com").setPassword("secret-1"),
                signedUp.as(UserManager.UserUpdateListener.class));
        assertTrue(signedUp.result());
        assertTrue(users.isSignedIn());

        Outcome<Boolean> signedOut = new Outcome<>();
        users.signOut(signedOut.as(UserManager.UserSignOutListener.class));
        assertTrue(signedOut.result());
        assertFalse(users.isSignedIn());

        Outcome<Account> signedIn = new Outcome<>();
        users.signIn(new UserManager.UserSignInOptions("ann@example.com", "secret-1"), signedIn.as(UserManager.UserSignInListener.class));
        assertEquals("ann@example.com", signedIn.result().getSignInName());
        assertTrue(users.isSignedIn());
        assertTrue(JalterenCore.getAuthenticator().hasAccessToken());
    }

    /** An address nobody signed up with: the listener gets the error (AccountSignInScreen shows "sign-in failed"). */
    @Test
    public void unknownAccountCannotSignIn() {
        awaitToken();
        Outcome<Account> signedIn = new Outcome<>();
        JalterenCore.getUserManager().signIn(new UserManager.UserSignInOptions("nobody@example.com", "whatever"),
                signedIn.as(UserManager.UserSignInListener.class));
        assertEquals(Error.Type.SERVER_ERROR, signedIn.error().getErrorType());
        assertFalse(JalterenCore.getUserManager().isSignedIn());
    }
}
