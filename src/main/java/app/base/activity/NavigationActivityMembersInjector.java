/*
 * Static setters that each assign one dependency to its own NavigationActivity field, so they may
 * be called in any order. Only incidentsManager is a Lazy, created on its first get(); every other
 * dependency arrives as a ready instance, including the remote MapPreferences, which MainActivity
 * instead receives lazily.
 */
package app.base.activity;

import com.jalteren.android.app.ui.activities.NavigationActivity;
import com.jalteren.sdk.tools.leaderboard.LeaderboardService;

import app.incidents.LocalIncidentsManager;
import app.parking.ParkingInfoCache;
import app.ui.settings.MapPreferences;
import app.routes.remote.RouteCache;
import app.feedback2.FeedbackManager;
import app.util.CancellableRegistry;
import app.util.RefCounter;

import dagger.Lazy;
import dagger.MembersInjector;

import javax.inject.Named;

/**
 * Static setters for NavigationActivity's injected fields.
 */
public final class NavigationActivityMembersInjector {

    public static void injectIncidentsManager(NavigationActivity instance,
            Lazy<LocalIncidentsManager> incidentsManager) {
        instance.incidentsManager = incidentsManager;
    }

    public static void injectLeaderboardService(NavigationActivity instance,
            LeaderboardService leaderboardService) {
        instance.leaderboardService = leaderboardService;
    }

    /**
     * A ParkingInfoCache is stored in the field named parkingService; likewise injectRouteService
     * stores a RouteCache and injectPendingTasks a CancellableRegistry.
     */
    public static void injectParkingService(NavigationActivity instance,
            ParkingInfoCache parkingService) {
        instance.parkingService = parkingService;
    }

    /**
     * The "remote" qualifier picks this binding over the "local" MapPreferences that MainActivity
     * and SearchActivity also receive.
     */
    @Named("remote")
    public static void injectRemotePreferences(NavigationActivity instance,
            MapPreferences remotePreferences) {
        instance.remotePreferences = remotePreferences;
    }

    public static void injectPendingTasks(NavigationActivity instance,
            CancellableRegistry pendingTasks) {
        instance.pendingTasks = pendingTasks;
    }

    /**
     * Same qualified RefCounter binding as the other activity injectors.
     */
    @Named("ReferencedCappuccinoIdlingResource")
    public static void injectIdlingResource(NavigationActivity instance, RefCounter idlingResource) {
        instance.idlingResource = idlingResource;
    }

    public static void injectRouteService(NavigationActivity instance, RouteCache routeService) {
        instance.routeService = routeService;
    }

    public static void injectFeedbackManager(NavigationActivity instance,
            FeedbackManager feedbackManager) {
        instance.feedbackManager = feedbackManager;
    }
}
