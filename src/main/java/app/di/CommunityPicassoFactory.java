/*
 * Provides the Picasso instance that ImageCacheModule.provideCommunityCache builds. get() pulls a
 * Context from the supplied provider and passes it with the module to the static provide, which
 * throws a NullPointerException with a fixed message if the module returns null; create is a
 * static shortcut for the constructor.
 */
package app.di;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CommunityPicassoFactory implements Provider {
    public final ImageCacheModule module;
    public final Provider<Context> contextProvider;

    public CommunityPicassoFactory(ImageCacheModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public com.squareup.picasso.Picasso get() {
        // Nothing is kept here, so each call asks the module again, and the module builds a new
        // Picasso.
        return CommunityPicassoFactory.provide(this.module, this.contextProvider.get());
    }

    public static com.squareup.picasso.Picasso provide(ImageCacheModule module, Context context) {
        return Preconditions.checkNotNull(module.provideCommunityCache(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static CommunityPicassoFactory create(ImageCacheModule module, Provider<Context> contextProvider) {
        return new CommunityPicassoFactory(module, contextProvider);
    }
}
