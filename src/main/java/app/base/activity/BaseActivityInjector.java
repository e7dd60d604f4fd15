/*
 * Setters for member injection into BaseActivity. Each assigns one public field directly and must
 * run before the activity reads that field.
 */
package app.base.activity;

import app.leaderboard.LeaderboardManager;
import app.model.Listener;
import app.ui.settings.MapPreferences;

import dagger.Lazy;
import dagger.MembersInjector;

import javax.inject.Named;

/**
 * Injects dependencies into BaseActivity.
 */
public final class BaseActivityInjector {
    public static void setLeaderboardManagerProvider(BaseActivity instance, Lazy<LeaderboardManager> leaderboardManagerProvider) {
        instance.leaderboardManagerProvider = leaderboardManagerProvider;
    }

    /**
     * The event bus goes into the eventBus field.
     */
    public static void setEventBus(BaseActivity instance, Listener eventBus) {
        instance.eventBus = eventBus;
    }

    /**
     * The local qualifier selects which MapPreferences binding fills localPreferences, matching
     * the field's own qualifier.
     */
    @Named("local")
    public static void setLocalPreferences(BaseActivity instance, MapPreferences localPreferences) {
        instance.localPreferences = localPreferences;
    }
}
