package app.ui.settings;

import com.jalteren.android.app.ui.preferences.UpsPreferenceSyncTask;
import com.jalteren.sdk.UserManager;

import app.model.Listener;

public final class UpsSyncTaskInjector {
    /**
     * Each method assigns one public field of the task directly.
     */
    public static void injectStore(final UpsPreferenceSyncTask instance, final Listener store) {
        instance.eventBus = store;
    }

    /**
     * Same kind of handle as UpsPreferences.userManager.
     */
    public static void injectUserManager(final UpsPreferenceSyncTask instance,
        final dagger.Lazy<UserManager> userManagerProvider) {
        instance.userManagerProvider = userManagerProvider;
    }
}
