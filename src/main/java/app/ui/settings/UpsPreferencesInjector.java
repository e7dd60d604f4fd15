/*
 * Assigns the given lazy UserManager holder to an UpsPreferences instance's public userManager
 * field.
 */
package app.ui.settings;

import com.jalteren.sdk.UserManager;

public final class UpsPreferencesInjector {
    public static void injectUserManager(final UpsPreferences instance,
        final dagger.Lazy<UserManager> userManager) {
        instance.userManager = userManager;
    }
}
