/*
 * Works like the Community Picasso factory but calls ImageCacheModule.provideTbtCache. get()
 * fetches a Context from its provider, and the static provide checks that the module's result is
 * not null.
 */
package app.di;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TbtCacheFactory implements Provider {
    public final ImageCacheModule module;
    public final Provider<Context> contextProvider;

    public TbtCacheFactory(ImageCacheModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public com.squareup.picasso.Picasso get() {
        // Each call builds a separate Picasso through the module, with its own memory cache.
        return TbtCacheFactory.provide(this.module, this.contextProvider.get());
    }

    public static com.squareup.picasso.Picasso provide(ImageCacheModule module, Context context) {
        return Preconditions.checkNotNull(module.provideTbtCache(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static TbtCacheFactory create(ImageCacheModule module, Provider<Context> contextProvider) {
        return new TbtCacheFactory(module, contextProvider);
    }
}
