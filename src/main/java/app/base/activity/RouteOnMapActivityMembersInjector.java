/*
 * Static setters for RouteOnMapActivity, each assigning one dependency to its own field with no
 * null check, so the call order does not matter. Only incidentReporter is wrapped in a Lazy and
 * built on its first get(); the geocoder, user manager, caches and registry arrive as ready
 * instances.
 */
package app.base.activity;

import com.jalteren.android.app.ui.activities.RouteOnMapActivity;
import com.jalteren.sdk.UserManager;

import app.data.CachedGeocoder;
import app.incidents.LocalIncidentsManager;
import app.places.SavedLocationsManager;
import app.ui.settings.MapPreferences;
import app.routes.remote.RouteCache;
import app.util.CancellableRegistry;
import app.util.RefCounter;

import dagger.Lazy;
import dagger.MembersInjector;

import javax.inject.Named;

/**
 * Static setters for RouteOnMapActivity's injected fields.
 */
public final class RouteOnMapActivityMembersInjector {

    public static void injectIncidentReporter(RouteOnMapActivity instance,
            Lazy<LocalIncidentsManager> incidentReporter) {
        instance.incidentReporter = incidentReporter;
    }

    /**
     * A SavedLocationsManager goes into placesRepository and injectRouteRepository stores a
     * RouteCache, so field names do not match type names here.
     */
    public static void injectPlacesRepository(RouteOnMapActivity instance,
            SavedLocationsManager placesRepository) {
        instance.placesRepository = placesRepository;
    }

    /**
     * Stores the "remote"-qualified MapPreferences under the name userPreferences; the qualifier,
     * not the field name, decides which binding arrives.
     */
    @Named("remote")
    public static void injectUserPreferences(RouteOnMapActivity instance,
            MapPreferences userPreferences) {
        instance.userPreferences = userPreferences;
    }

    public static void injectCancellableRegistry(RouteOnMapActivity instance,
            CancellableRegistry cancellableRegistry) {
        instance.cancellableRegistry = cancellableRegistry;
    }

    @Named("ReferencedCappuccinoIdlingResource")
    public static void injectIdlingResource(RouteOnMapActivity instance, RefCounter idlingResource) {
        instance.idlingResource = idlingResource;
    }

    public static void injectRouteRepository(RouteOnMapActivity instance, RouteCache routeRepository) {
        instance.routeRepository = routeRepository;
    }

    public static void injectGeocoder(RouteOnMapActivity instance, CachedGeocoder geocoder) {
        instance.geocoder = geocoder;
    }

    public static void injectUserManager(RouteOnMapActivity instance, UserManager userManager) {
        instance.userManager = userManager;
    }

}
