/*
 * Gives a PushTokenSyncTask its UserManager by assigning the field directly, with no check on
 * either argument.
 */
package app.push.notify;

import com.jalteren.android.app.push.PushTokenSyncTask;
import com.jalteren.sdk.UserManager;

public final class PushTokenSyncTaskInjector {
    public static void injectUserManager(final PushTokenSyncTask instance, final UserManager userManager) {
        instance.userManager = userManager;
    }
}
