package app.ui.settings;

import com.jalteren.sdk.UserManager;

public final class UpsPreferencesInjector implements h.b<UpsPreferences> {
    /**
     * Assigns the userManager field that currentUserName() reads through get().
     */
    public static void injectUserManager(final UpsPreferences instance,
        final h.a<UserManager> userManager) {
        instance.userManager = userManager;
    }
}
