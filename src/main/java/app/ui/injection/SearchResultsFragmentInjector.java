/*
 * Static setters that each assign one dependency to a public field of SearchResultsFragment. These
 * cover three Recyclable searches, the event bus, leaderboard and saved locations services, recent
 * searches, a route cache, a geocoder, a request registry and two idling resources. Each setter is
 * independent of the others and overwrites the field without a null check.
 */
package app.ui.injection;

import com.jalteren.android.app.search.RecentSearchManager;
import com.jalteren.android.app.ui.fragments.SearchResultsFragment;
import com.jalteren.sdk.tools.leaderboard.LeaderboardService;

import app.data.CachedGeocoder;
import app.data.Recyclable;
import app.model.Listener;
import app.places.SavedLocationsManager;
import app.routes.remote.RouteCache;
import app.util.CancellableRegistry;
import app.util.RefCounter;

import javax.inject.Named;

public final class SearchResultsFragmentInjector {
    /**
     * Three setters take the same Recyclable type, so the "autocomplete", "contacts" and "nearby"
     * qualifiers are all that tell their bindings apart.
     */
    @Named("autocomplete")
    public static void injectAutocompleteSearch(SearchResultsFragment instance, Recyclable autocompleteSearch) {
        instance.autocompleteSearch = autocompleteSearch;
    }

    @Named("contacts")
    public static void injectContactsSearch(SearchResultsFragment instance, Recyclable contactsSearch) {
        instance.contactsSearch = contactsSearch;
    }

    public static void injectEventBus(SearchResultsFragment instance, Listener eventBus) {
        instance.eventBus = eventBus;
    }

    public static void injectLeaderboardService(SearchResultsFragment instance, LeaderboardService leaderboardService) {
        instance.leaderboardService = leaderboardService;
    }

    public static void injectLocationsService(SearchResultsFragment instance, SavedLocationsManager locationsService) {
        instance.locationsService = locationsService;
    }

    public static void injectRecentSearchManager(SearchResultsFragment instance, RecentSearchManager recentSearchManager) {
        instance.recentSearchManager = recentSearchManager;
    }

    /**
     * Takes a RefCounter qualified "ReferencedCappuccinoIdlingResource"; it is a separate object
     * from the watcher under "CappuccinoIdlingResource" set by injectIdlingResource.
     */
    @Named("ReferencedCappuccinoIdlingResource")
    public static void injectReferencedIdlingResource(SearchResultsFragment instance, RefCounter referencedIdlingResource) {
        instance.referencedIdlingResource = referencedIdlingResource;
    }

    /**
     * Same CancellableRegistry type as the leaderboard fragment's field of that name and the map
     * host's requestRegistry.
     */
    public static void injectCancellableRegistry(SearchResultsFragment instance, CancellableRegistry cancellableRegistry) {
        instance.cancellableRegistry = cancellableRegistry;
    }

    @Named("CappuccinoIdlingResource")
    public static void injectIdlingResource(SearchResultsFragment instance, com.metova.cappuccino.CappuccinoResourceWatcher idlingResource) {
        instance.idlingResource = idlingResource;
    }

    /**
     * Assigns the RouteCache to the routeCache field.
     */
    public static void injectRouteCache(SearchResultsFragment instance, RouteCache routeCache) {
        instance.routeCache = routeCache;
    }

    /**
     * The geocoder is a CachedGeocoder, the same type the map host stores in its searchManager
     * field.
     */
    public static void injectGeocoder(SearchResultsFragment instance, CachedGeocoder geocoder) {
        instance.geocoder = geocoder;
    }

    @Named("nearby")
    public static void injectNearbySearch(SearchResultsFragment instance, Recyclable nearbySearch) {
        instance.nearbySearch = nearbySearch;
    }
}
