/*
 * Assigns the helper's user manager directly, replacing the one its constructor injected.
 */
package app.util;

import com.jalteren.sdk.UserManager;

public final class UserManagerInjector {

    public static void injectUserManager(FeedbackHelper instance, UserManager userManager) {
        instance.userManager = userManager;
    }
}
