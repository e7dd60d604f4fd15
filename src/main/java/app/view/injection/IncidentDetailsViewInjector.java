package app.view.injection;

import com.jalteren.android.app.ui.view.IncidentDetailsView;
import com.jalteren.sdk.tools.leaderboard.LeaderboardService;

import app.incidents.LocalIncidentsManager;
import app.data.CachedGeocoder;
import app.util.CancellableRegistry;

/**
 * Each method sets one public field; field names differ from the method and parameter names.
 */
public final class IncidentDetailsViewInjector {
    public static void injectIncident(final IncidentDetailsView instance,
                                      final LocalIncidentsManager reviewManager) {
        // reviewManager is set by injectIncident.
        instance.reviewManager = reviewManager;
    }

    public static void injectLeaderboard(final IncidentDetailsView instance,
                                         final LeaderboardService leaderboardService) {
        instance.leaderboardService = leaderboardService;
    }

    /**
     * settings is stored in requestTracker.
     */
    public static void injectSettings(final IncidentDetailsView instance,
                                      final CancellableRegistry settings) {
        instance.requestTracker = settings;
    }

    /**
     * navigation is stored in the geocoder field.
     */
    public static void injectNavigation(final IncidentDetailsView instance,
                                        final CachedGeocoder navigation) {
        instance.geocoder = navigation;
    }
}
