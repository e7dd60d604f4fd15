/*
 * Builds a Recyclable through SearchModule.provideNearbySearch from a Context, a Listener and a
 * PlacesSearchManager the caller has already resolved. A null result from the module is turned
 * into a NullPointerException with a fixed message.
 */
package app.di;

import android.content.Context;

import app.data.PlacesSearchManager;
import app.data.Recyclable;
import app.model.Listener;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FourthServiceFactory implements Provider<Recyclable> {

    public static Recyclable proxyProvideNearbySearch(SearchModule instance, Context context, Listener core, PlacesSearchManager placesSearchManager) {
        return Preconditions.checkNotNull(
            instance.provideNearbySearch(context, core, placesSearchManager),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Recyclable get() {
        return null;
    }
}
