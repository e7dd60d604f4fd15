/*
 * Provides two static setters that assign an event bus and a lazy UserManager holder to the public
 * fields of an UpsPreferenceSyncTask instance. Each one stores its argument exactly as passed,
 * with no null check.
 */
package app.ui.settings;

import com.jalteren.android.app.ui.preferences.UpsPreferenceSyncTask;
import com.jalteren.sdk.UserManager;

import app.model.Listener;

public final class UpsSyncTaskInjector {
    public static void injectEventBus(final UpsPreferenceSyncTask instance, final Listener eventBus) {
        instance.eventBus = eventBus;
    }

    public static void injectUserManagerProvider(final UpsPreferenceSyncTask instance,
        final dagger.Lazy<UserManager> userManagerProvider) {
        instance.userManagerProvider = userManagerProvider;
    }
}
