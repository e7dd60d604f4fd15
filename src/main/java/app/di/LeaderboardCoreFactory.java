/*
 * Supplies a LeaderboardManager from SocialModule.provideLeaderboardCore, which needs five inputs:
 * a UserManager, a LeaderboardService, an ICacheManager, a Listener and MapPreferences. Each input
 * sits behind its own provider and is resolved only when get() runs, so constructing the factory
 * does not create any of them. The static proxy takes the five values ready-made, and both paths
 * reject a null result.
 */
package app.di;

import com.jalteren.sdk.UserManager;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.tools.leaderboard.LeaderboardService;

import app.leaderboard.LeaderboardManager;
import app.model.Listener;
import app.ui.settings.MapPreferences;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class LeaderboardCoreFactory implements Provider<LeaderboardManager> {
    public final SocialModule module;

    public final Provider<UserManager> userManagerProvider;

    public final Provider<LeaderboardService> leaderboardProvider;

    /**
     * Fed into the communityCache parameter, which SocialModule qualifies as Community. Other
     * ICacheManager factories here produce the same type, so the wiring decides which cache lands
     * here.
     */
    public final Provider<ICacheManager> cacheManagerProvider;

    public final Provider<Listener> coreProvider;

    /**
     * Fed into the parameter that SocialModule qualifies as local.
     */
    public final Provider<MapPreferences> localSourceProvider;

    public LeaderboardCoreFactory(SocialModule module, Provider<UserManager> userManagerProvider, Provider<LeaderboardService> leaderboardProvider, Provider<ICacheManager> cacheManagerProvider, Provider<Listener> coreProvider, Provider<MapPreferences> localSourceProvider) {
        this.module = module;
        this.userManagerProvider = userManagerProvider;
        this.leaderboardProvider = leaderboardProvider;
        this.cacheManagerProvider = cacheManagerProvider;
        this.coreProvider = coreProvider;
        this.localSourceProvider = localSourceProvider;
    }

    @Override
    public LeaderboardManager get() {
        // Arguments are drawn in the module's parameter order, and an exception from any provider
        // escapes before the module is called.
        return Preconditions.checkNotNull(
            module.provideLeaderboardCore(userManagerProvider.get(), leaderboardProvider.get(), cacheManagerProvider.get(), coreProvider.get(), localSourceProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static LeaderboardCoreFactory create(SocialModule module, Provider<UserManager> userManagerProvider, Provider<LeaderboardService> leaderboardProvider, Provider<ICacheManager> cacheManagerProvider, Provider<Listener> coreProvider, Provider<MapPreferences> localSourceProvider) {
        return new LeaderboardCoreFactory(module, userManagerProvider, leaderboardProvider, cacheManagerProvider, coreProvider, localSourceProvider);
    }

    public static LeaderboardManager proxyProvideLeaderboardCore(SocialModule instance, UserManager userManager, LeaderboardService leaderboardService, ICacheManager communityCache, Listener core, MapPreferences localSource) {
        return Preconditions.checkNotNull(
            instance.provideLeaderboardCore(userManager, leaderboardService, communityCache, core, localSource),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
