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
    @Named("autocomplete")
    public static void injectAutocompleteSource(SearchFragment searchFragment, Recyclable autocompleteSource) {
        searchFragment.autocompleteLoader = autocompleteSource;
    }

    @Named("city")
    public static void injectCitySource(SearchFragment searchFragment, Recyclable citySource) {
        searchFragment.cityLoader = citySource;
    }

    @Named("contacts")
    public static void injectContactsSource(SearchFragment searchFragment, Recyclable contactsSource) {
        searchFragment.contactsLoader = contactsSource;
    }

    @Named("nearby")
    public static void injectNearbySource(SearchFragment searchFragment, Recyclable nearbySource) {
        searchFragment.nearbyLoader = nearbySource;
    }

    /**
     * injectPlaceRepository stores into requestFactory, and injectLocationProvider stores into
     * searchLocationSource.
     */
    public static void injectPlaceRepository(SearchFragment searchFragment, SavedLocationsManager instance) {
        searchFragment.requestFactory = instance;
    }

    public static void injectRecentSearchManager(SearchFragment searchFragment, RecentSearchManager instance) {
        searchFragment.recentSearchManager = instance;
    }

    public static void injectEventBus(SearchFragment searchFragment, CancellableRegistry instance) {
        searchFragment.requestManager = instance;
    }

    @Named("ReferencedCappuccinoIdlingResource")
    public static void injectIdlingResource(SearchFragment searchFragment, RefCounter instance) {
        searchFragment.idlingResource = instance;
    }

    public static void injectLocationProvider(SearchFragment searchFragment, CachedGeocoder instance) {
        searchFragment.searchLocationSource = instance;
    }
}
