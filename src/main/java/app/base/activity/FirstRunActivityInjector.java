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
     * FirstRunActivity stores this argument in userProvider; the field names here differ from the
     * parameter names.
     */
    public static void setRecentsProvider(FirstRunActivity instance, Lazy<LeaderboardManager> recentsProvider) {
        instance.userProvider = recentsProvider;
    }

    /**
     * The session is stored in the eventBus field.
     */
    public static void setSession(FirstRunActivity instance, Listener session) {
        instance.eventBus = session;
    }

    /**
     * Local preferences, the same binding that BaseActivity receives.
     */
    @Named("local")
    public static void setLocalPreferences(FirstRunActivity instance, MapPreferences localPreferences) {
        instance.preferences = localPreferences;
    }

    /**
     * The registry is stored in the sessionManager field.
     */
    public static void setSettings(FirstRunActivity instance, CancellableRegistry sessionManager) {
        instance.sessionManager = sessionManager;
    }
}
