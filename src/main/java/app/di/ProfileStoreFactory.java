/*
 * Supplies a FeedbackHelper by calling ProfileModule.provideProfileStore with a Context drawn from
 * contextProvider, and the module builds a new helper on each call. The static proxy does the same
 * with a Context already in hand, and both reject null.
 */
package app.di;

import android.content.Context;

import app.util.FeedbackHelper;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProfileStoreFactory implements Provider<FeedbackHelper> {
    public final ProfileModule module;

    public final Provider<Context> contextProvider;

    public ProfileStoreFactory(ProfileModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public FeedbackHelper get() {
        // No instance is kept here, so each get() yields a separately constructed helper.
        return Preconditions.checkNotNull(
            module.provideProfileStore(contextProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProfileStoreFactory create(ProfileModule module, Provider<Context> contextProvider) {
        return new ProfileStoreFactory(module, contextProvider);
    }

    public static FeedbackHelper proxyProvideProfileStore(ProfileModule instance, Context context) {
        return Preconditions.checkNotNull(
            instance.provideProfileStore(context),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
