/*
 * Supplies a PlacesSearchManager from SearchModule.provideSearchSettings, which takes a Context
 * read from contextProvider on every get(). PlacesSearchManager is also an input to
 * StateServiceFactory and to the nearby and autocomplete search proxies in this package.
 */
package app.di;

import android.content.Context;

import app.data.PlacesSearchManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProfileFactory implements Provider<PlacesSearchManager> {
    public final SearchModule module;

    public final Provider<Context> contextProvider;

    public ProfileFactory(SearchModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public PlacesSearchManager get() {
        return Preconditions.checkNotNull(
            module.provideSearchSettings(contextProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProfileFactory create(SearchModule module, Provider<Context> contextProvider) {
        return new ProfileFactory(module, contextProvider);
    }

    /**
     * Static path for a Context that is already resolved; a null result still throws.
     */
    public static PlacesSearchManager proxyProvideSearchSettings(SearchModule instance, Context context) {
        return Preconditions.checkNotNull(
            instance.provideSearchSettings(context),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
