/*
 * Supplies a CityInfoManager by delegating to SearchModule.provideCityInfoManager, which takes no
 * arguments, so the factory stores only the module.
 */
package app.di;

import com.jalteren.sdk.CityInfoManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CityInfoManagerFactory implements Provider<CityInfoManager> {
    public final SearchModule module;

    public CityInfoManagerFactory(SearchModule module) {
        this.module = module;
    }

    @Override
    public CityInfoManager get() {
        return Preconditions.checkNotNull(
            module.provideCityInfoManager(),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static CityInfoManagerFactory create(SearchModule module) {
        return new CityInfoManagerFactory(module);
    }

    /**
     * Applies the same null rule as get(), for callers that already hold the module instance and
     * need no Provider.
     */
    public static CityInfoManager proxyProvideCityInfoManager(SearchModule instance) {
        return Preconditions.checkNotNull(
            instance.provideCityInfoManager(),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
