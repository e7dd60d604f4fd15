/*
 * Builds a Recyclable through SearchModule.provideContactsSearch from a Context and a Listener the
 * caller has already resolved, and rethrows a null result as NullPointerException.
 */
package app.di;

import android.content.Context;

import app.data.Recyclable;
import app.model.Listener;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ThirdServiceFactory implements Provider<Recyclable> {

    public static Recyclable proxyProvideContactsSearch(SearchModule instance, Context context, Listener core) {
        return Preconditions.checkNotNull(
            instance.provideContactsSearch(context, core),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Recyclable get() {
        return null;
    }
}
