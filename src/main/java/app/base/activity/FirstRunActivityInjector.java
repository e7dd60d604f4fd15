/*
 * Member-injection setters for FirstRunActivity, one per dependency: the leaderboard manager
 * provider, the event bus, the local preferences and the cancellable registry. Each writes the
 * matching public field directly.
 */
package app.base.activity;

import com.jalteren.android.app.ui.activities.FirstRunActivity;

import app.leaderboard.LeaderboardManager;
import app.model.Listener;
import app.ui.settings.MapPreferences;
import app.util.CancellableRegistry;

import dagger.Lazy;
import dagger.MembersInjector;

import javax.inject.Named;

/**
 * Injects dependencies into FirstRunActivity.
 */
public final class FirstRunActivityInjector {
    /**
     * Stores the Lazy wrapper itself, so the manager is created only when get is first called.
     */
    public static void setLeaderboardManagerProvider(FirstRunActivity instance, Lazy<LeaderboardManager> leaderboardManagerProvider) {
        instance.leaderboardManagerProvider = leaderboardManagerProvider;
    }

    /**
     * The event bus is stored in the eventBus field.
     */
    public static void setEventBus(FirstRunActivity instance, Listener eventBus) {
        instance.eventBus = eventBus;
    }

    /**
     * The local qualifier picks the MapPreferences binding stored in the preferences field.
     */
    @Named("local")
    public static void setPreferences(FirstRunActivity instance, MapPreferences preferences) {
        instance.preferences = preferences;
    }

    /**
     * The CancellableRegistry is stored in the cancellableRegistry field.
     */
    public static void setCancellableRegistry(FirstRunActivity instance, CancellableRegistry cancellableRegistry) {
        instance.cancellableRegistry = cancellableRegistry;
    }
}
