/*
 * Wires the search layer: CachedGeocoder combines the Listener, the Search-named cache and
 * PlacesSearchManager, and four Recyclable search providers are told apart by the @Named keys
 * contacts, city, nearby and autocomplete. The nearby and autocomplete providers take
 * PlacesSearchManager, and the city provider takes the CityInfoManager from JalterenCore.
 */
package app.di;

import android.content.Context;

import com.jalteren.sdk.CityInfoManager;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.cache.ICacheManager;

import app.data.CachedGeocoder;
import app.data.CitySearchProvider;
import app.data.ContactsSearchProvider;
import app.data.NearbySearchProvider;
import app.data.PlacesAutocompleteProvider;
import app.data.PlacesSearchManager;
import app.data.Recyclable;
import app.model.Listener;

import javax.inject.Named;
import javax.inject.Singleton;

public class SearchModule {
    @Singleton
    public CachedGeocoder provideSearchService(final Listener core, @Named("Search") final ICacheManager cacheManager, final PlacesSearchManager placesSearchManager) {
        return new CachedGeocoder(core, cacheManager, placesSearchManager);
    }

    @Singleton
    public PlacesSearchManager provideSearchSettings(final Context context) {
        return new PlacesSearchManager(context);
    }

    /**
     * Hands out whatever JalterenCore.getCityInfoManager returns; this module does not construct it.
     */
    @Singleton
    public CityInfoManager provideCityInfoManager() {
        return JalterenCore.getCityInfoManager();
    }

    @Named("contacts")
    public Recyclable provideContactsSearch(final Context context, final Listener core){
        return new ContactsSearchProvider(context, core);
    }

    @Named("city")
    public Recyclable provideCitySearch(final Context context, final Listener core, final CityInfoManager cityInfoManager){
        return new CitySearchProvider(context, core, cityInfoManager);
    }

    @Named("nearby")
    public Recyclable provideNearbySearch(final Context context, final Listener core, final PlacesSearchManager placesSearchManager){
        return new NearbySearchProvider(context, core, placesSearchManager);
    }

    @Named("autocomplete")
    public Recyclable provideAutocompleteSearch(final Context context, final Listener core, final PlacesSearchManager placesSearchManager){
        return new PlacesAutocompleteProvider(context, core, placesSearchManager);
    }
}
