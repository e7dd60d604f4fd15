/*
 * Supplies the idling-resource watcher made by
 * IdlingResourceModule.provideCappuccinoIdlingResource, which needs no input beyond the module
 * itself. get() and the static proxy both pass the module's result through a non-null check.
 */
package app.di;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class CappuccinoIdlingResourceFactory implements Provider<com.metova.cappuccino.CappuccinoResourceWatcher> {
    public final IdlingResourceModule module;

    public CappuccinoIdlingResourceFactory(IdlingResourceModule module) {
        this.module = module;
    }

    @Override
    public com.metova.cappuccino.CappuccinoResourceWatcher get() {
        // A null from the module becomes a NullPointerException carrying the message below, so a
        // consumer never receives null through this path.
        return Preconditions.checkNotNull(
            module.provideCappuccinoIdlingResource(),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static CappuccinoIdlingResourceFactory create(IdlingResourceModule module) {
        return new CappuccinoIdlingResourceFactory(module);
    }

    public static com.metova.cappuccino.CappuccinoResourceWatcher proxyProvideCappuccinoIdlingResource(IdlingResourceModule instance) {
        return Preconditions.checkNotNull(
            instance.provideCappuccinoIdlingResource(),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
