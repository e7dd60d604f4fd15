/*
 * Supplies the manager built by LocalSourceModule.provideLocalSource from a Context, a Listener, a
 * UserManager and MapPreferences, each drawn from its provider when get() runs. The factory is
 * made once, through create or its constructor, and keeps only the module and the four providers.
 * The static proxy builds the same result from values already resolved, and both paths turn a null
 * result into NullPointerException.
 */
package app.di;

import android.content.Context;

import com.jalteren.sdk.UserManager;

import app.model.Listener;
import app.ui.settings.MapPreferences;
import app.util.FacebookLoginManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LocalSourceFactory implements Provider<FacebookLoginManager> {
    public final LocalSourceModule module;

    public final Provider<Context> contextProvider;

    public final Provider<Listener> coreProvider;

    public final Provider<UserManager> userManagerProvider;

    /**
     * Fed into the MapPreferences parameter that LocalSourceModule qualifies as local.
     */
    public final Provider<MapPreferences> localSourceProvider;

    public LocalSourceFactory(LocalSourceModule module, Provider<Context> contextProvider, Provider<Listener> coreProvider, Provider<UserManager> userManagerProvider, Provider<MapPreferences> localSourceProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.coreProvider = coreProvider;
        this.userManagerProvider = userManagerProvider;
        this.localSourceProvider = localSourceProvider;
    }

    @Override
    public FacebookLoginManager get() {
        // The providers are read in argument order, Context first, and each get() reaches the
        // module, which constructs a new manager.
        return Preconditions.checkNotNull(
            module.provideLocalSource(contextProvider.get(), coreProvider.get(), userManagerProvider.get(), localSourceProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static LocalSourceFactory create(LocalSourceModule module, Provider<Context> contextProvider, Provider<Listener> coreProvider, Provider<UserManager> userManagerProvider, Provider<MapPreferences> localSourceProvider) {
        return new LocalSourceFactory(module, contextProvider, coreProvider, userManagerProvider, localSourceProvider);
    }

    public static FacebookLoginManager proxyProvideLocalSource(LocalSourceModule instance, Context context, Listener core, UserManager userManager, MapPreferences localSource) {
        return Preconditions.checkNotNull(
            instance.provideLocalSource(context, core, userManager, localSource),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
