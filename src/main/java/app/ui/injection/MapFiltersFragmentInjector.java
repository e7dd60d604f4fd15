/*
 * Static setters that each assign one dependency to a public field of MapFiltersFragment: the
 * event bus, the leaderboard service, a premium checker and map preferences. The calls are
 * independent of one another, overwrite any earlier value and check nothing for null.
 */
package app.ui.injection;

import com.jalteren.android.app.ui.fragments.MapFiltersFragment;
import com.jalteren.sdk.tools.leaderboard.LeaderboardService;

import app.billing.PremiumChecker;
import app.model.Listener;
import app.ui.settings.MapPreferences;

import javax.inject.Named;

/**
 * One field per setter. injectFilterSettings sets gasFeature from a PremiumChecker, and
 * injectPreferences sets preferences from the "remote" MapPreferences.
 */
public final class MapFiltersFragmentInjector {
    public static void injectFilterSettings(MapFiltersFragment instance, PremiumChecker gasFeature) {
        instance.gasFeature = gasFeature;
    }

    /**
     * Fills the field with the app's Listener type, the same type passed to the other fragments'
     * eventBus setters.
     */
    public static void injectEventBus(MapFiltersFragment instance, Listener eventBus) {
        instance.eventBus = eventBus;
    }

    public static void injectLeaderboardService(MapFiltersFragment instance, LeaderboardService leaderboardService) {
        instance.leaderboardService = leaderboardService;
    }

    /**
     * The "remote" qualifier picks which MapPreferences binding this setter expects, the same one
     * the host and search results map setters use.
     */
    @Named("remote")
    public static void injectPreferences(MapFiltersFragment instance, MapPreferences preferences) {
        instance.preferences = preferences;
    }
}
