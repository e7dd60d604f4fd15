package app.di;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provider for the "Community" image cache; the Context is taken from its provider on each get().
 */
public final class CommunityCacheFactory2 implements Provider {
    public final ImageCacheModule module;
    public final Provider<Context> contextProvider;

    public CommunityCacheFactory2(ImageCacheModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public com.squareup.picasso.Picasso get() {
        // Keeps no instance, so each call builds a new cache through the module.
        return CommunityCacheFactory2.provide(this.module, this.contextProvider.get());
    }

    public static com.squareup.picasso.Picasso provide(ImageCacheModule module, Context context) {
        // A null from the module throws here.
        return Preconditions.checkNotNull(module.provideCommunityCache(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static CommunityCacheFactory2 create(ImageCacheModule module, Provider<Context> contextProvider) {
        return new CommunityCacheFactory2(module, contextProvider);
    }
}
