/*
 * Sets an IncidentOnRouteView's reviewService field to a LocalIncidentsManager and its
 * cancellableRegistry field to a CancellableRegistry. The two setters write separate fields and
 * check nothing, so either may run first.
 */
package app.view.injection;

import com.jalteren.android.app.ui.view.IncidentOnRouteView;

import app.incidents.LocalIncidentsManager;
import app.util.CancellableRegistry;

/**
 * Each method sets one public field.
 */
public final class IncidentOnRouteViewInjector {
    public static void injectReviewService(final IncidentOnRouteView instance,
                                      final LocalIncidentsManager reviewService) {
        instance.reviewService = reviewService;
    }

    public static void injectCancellableRegistry(final IncidentOnRouteView instance,
                                      final CancellableRegistry cancellableRegistry) {
        instance.cancellableRegistry = cancellableRegistry;
    }
}
