/*
 * Fills a search fragment's fields, including four Recyclable loaders that share one type and
 * differ only in their @Named qualifiers, along with collaborators for saved places, recent
 * searches, requests, geocoding and reference counting. Each method writes its argument to one
 * public field, and nothing here orders or checks the calls.
 */
package app.ui.injection;

import com.jalteren.android.app.search.RecentSearchManager;
import com.jalteren.android.app.ui.fragments.SearchFragment;

import javax.inject.Named;

import app.data.CachedGeocoder;
import app.data.Recyclable;
import app.places.SavedLocationsManager;
import app.util.CancellableRegistry;
import app.util.RefCounter;

public final class SearchFragmentInjector {
    /**
     * All four loaders have the same type, so swapping two qualifiers, such as autocomplete and
     * city, would still compile but would give each field the other loader.
     */
    @Named("autocomplete")
    public static void injectAutocompleteLoader(SearchFragment searchFragment, Recyclable autocompleteLoader) {
        searchFragment.autocompleteLoader = autocompleteLoader;
    }

    @Named("city")
    public static void injectCityLoader(SearchFragment searchFragment, Recyclable cityLoader) {
        searchFragment.cityLoader = cityLoader;
    }

    @Named("contacts")
    public static void injectContactsLoader(SearchFragment searchFragment, Recyclable contactsLoader) {
        searchFragment.contactsLoader = contactsLoader;
    }

    @Named("nearby")
    public static void injectNearbyLoader(SearchFragment searchFragment, Recyclable nearbyLoader) {
        searchFragment.nearbyLoader = nearbyLoader;
    }

    public static void injectSavedLocationsManager(SearchFragment searchFragment, SavedLocationsManager instance) {
        searchFragment.savedLocationsManager = instance;
    }

    public static void injectRecentSearchManager(SearchFragment searchFragment, RecentSearchManager instance) {
        searchFragment.recentSearchManager = instance;
    }

    public static void injectRequestManager(SearchFragment searchFragment, CancellableRegistry instance) {
        searchFragment.requestManager = instance;
    }

    @Named("ReferencedCappuccinoIdlingResource")
    public static void injectIdlingResource(SearchFragment searchFragment, RefCounter instance) {
        searchFragment.idlingResource = instance;
    }

    /**
     * A CachedGeocoder is used here as searchLocationSource. The place edit fragment receives the
     * same type as searchHelper.
     */
    public static void injectSearchLocationSource(SearchFragment searchFragment, CachedGeocoder instance) {
        searchFragment.searchLocationSource = instance;
    }
}
