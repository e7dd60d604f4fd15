/*
 * Builds a Recyclable through SearchModule.provideCitySearch from a Context, a Listener and a
 * CityInfoManager the caller has already resolved, and throws NullPointerException if the module
 * returns null.
 */
package app.di;

import android.content.Context;

import com.jalteren.sdk.CityInfoManager;

import app.data.Recyclable;
import app.model.Listener;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CityInfoServiceFactory implements Provider<Recyclable> {

    public static Recyclable proxyProvideCitySearch(SearchModule instance, Context context, Listener core, CityInfoManager manager) {
        return Preconditions.checkNotNull(
            instance.provideCitySearch(context, core, manager),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Recyclable get() {
        return null;
    }
}
