/*
 * Supplies a LeaderboardService through SocialModule.provideLeaderboardService, which gets the
 * service instance for the given Context and calls start() on it before returning. get() reads the
 * Context from contextProvider each time, while the static proxy takes one directly.
 */
package app.di;

import android.content.Context;

import com.jalteren.sdk.tools.leaderboard.LeaderboardService;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LeaderboardServiceFactory implements Provider<LeaderboardService> {
    public final SocialModule module;

    public final Provider<Context> contextProvider;

    public LeaderboardServiceFactory(SocialModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public LeaderboardService get() {
        // LeaderboardService.getInstance decides whether repeated calls share one service; this
        // factory stores nothing.
        return Preconditions.checkNotNull(
            module.provideLeaderboardService(contextProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static LeaderboardServiceFactory create(SocialModule module, Provider<Context> contextProvider) {
        return new LeaderboardServiceFactory(module, contextProvider);
    }

    public static LeaderboardService proxyProvideLeaderboardService(SocialModule instance, Context context) {
        return Preconditions.checkNotNull(
            instance.provideLeaderboardService(context),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
