/*
 * Supplies an incident-reporting fragment with its LeaderboardService by writing the instance
 * straight into its public leaderboardService field.
 */
package app.ui.injection;

import com.jalteren.android.app.ui.fragments.ReportIncidentFragment;
import com.jalteren.sdk.tools.leaderboard.LeaderboardService;

public final class ReportIncidentFragmentInjector {
    public static void injectLeaderboardService(ReportIncidentFragment reportIncidentFragment, LeaderboardService instance) {
        reportIncidentFragment.leaderboardService = instance;
    }
}
