/*
 * Supplies an AvatarService to the graph by asking SocialModule.provideAvatarService for one,
 * built from a Context read from contextProvider when get() runs. get() and the static proxy both
 * reject a null result, and the proxy takes a Context the caller has already resolved instead of a
 * provider.
 */
package app.di;

import android.content.Context;

import com.jalteren.sdk.tools.leaderboard.AvatarService;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AvatarServiceFactory implements Provider<AvatarService> {
    public final SocialModule module;

    public final Provider<Context> contextProvider;

    public AvatarServiceFactory(SocialModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public AvatarService get() {
        // The Context is looked up again on every call, and this class keeps no instance, so each
        // get() reaches the module, which constructs a new AvatarService.
        return Preconditions.checkNotNull(
            module.provideAvatarService(contextProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static AvatarServiceFactory create(SocialModule module, Provider<Context> contextProvider) {
        return new AvatarServiceFactory(module, contextProvider);
    }

    public static AvatarService proxyProvideAvatarService(SocialModule instance, Context context) {
        return Preconditions.checkNotNull(
            instance.provideAvatarService(context),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
