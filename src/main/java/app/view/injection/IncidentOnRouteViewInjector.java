package app.view.injection;

import com.jalteren.android.app.ui.view.IncidentOnRouteView;

import app.incidents.LocalIncidentsManager;
import app.util.CancellableRegistry;

/**
 * Each method sets one public field whose name differs from the parameter.
 */
public final class IncidentOnRouteViewInjector {
    public static void injectIncident(final IncidentOnRouteView instance,
                                      final LocalIncidentsManager incidents) {
        // incidents is stored in reviewService.
        instance.reviewService = incidents;
    }

    public static void injectSettings(final IncidentOnRouteView instance,
                                      final CancellableRegistry settings) {
        // settings is stored in requestTracker.
        instance.requestTracker = settings;
    }
}
