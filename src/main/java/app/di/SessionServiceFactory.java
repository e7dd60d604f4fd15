/*
 * Builds a Recyclable through SearchModule.provideAutocompleteSearch from a Context, a Listener
 * and a PlacesSearchManager the caller has already resolved. The module's result passes a non-null
 * check that throws NullPointerException on null.
 */
package app.di;

import android.content.Context;

import app.data.PlacesSearchManager;
import app.data.Recyclable;
import app.model.Listener;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SessionServiceFactory implements Provider<Recyclable> {

    @Override
    public Recyclable get() {
        return null;
    }

    public static Recyclable proxyProvideAutocompleteSearch(SearchModule instance, Context context, Listener core, PlacesSearchManager placesSearchManager) {
        return Preconditions.checkNotNull(
            instance.provideAutocompleteSearch(context, core, placesSearchManager),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
