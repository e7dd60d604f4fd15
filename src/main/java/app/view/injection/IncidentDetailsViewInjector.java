/*
 * Wires four collaborators into an IncidentDetailsView: a LocalIncidentsManager stored as
 * reviewManager, a leaderboard service, a CancellableRegistry and a cached geocoder. Each static
 * method writes its argument straight into its field without checks. The four touch different
 * fields, so the order of calls does not matter.
 */
package app.view.injection;

import com.jalteren.android.app.ui.view.IncidentDetailsView;
import com.jalteren.sdk.tools.leaderboard.LeaderboardService;

import app.incidents.LocalIncidentsManager;
import app.data.CachedGeocoder;
import app.util.CancellableRegistry;

/**
 * Each method sets one public field.
 */
public final class IncidentDetailsViewInjector {
    /**
     * The LocalIncidentsManager goes into a field named reviewManager, matching the parameter name
     * rather than the type.
     */
    public static void injectReviewManager(final IncidentDetailsView instance,
                                      final LocalIncidentsManager reviewManager) {
        instance.reviewManager = reviewManager;
    }

    public static void injectLeaderboardService(final IncidentDetailsView instance,
                                         final LeaderboardService leaderboardService) {
        instance.leaderboardService = leaderboardService;
    }

    public static void injectCancellableRegistry(final IncidentDetailsView instance,
                                      final CancellableRegistry cancellableRegistry) {
        instance.cancellableRegistry = cancellableRegistry;
    }

    public static void injectGeocoder(final IncidentDetailsView instance,
                                        final CachedGeocoder geocoder) {
        instance.geocoder = geocoder;
    }
}
