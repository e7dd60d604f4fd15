/*
 * Supplies the RefCounter made by IdlingResourceModule.provideReferencedIdlingResource, which
 * wraps a newly created idling-resource watcher. The factory holds only the module, and get() and
 * the static proxy both reject a null result.
 */
package app.di;

import app.util.RefCounter;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class ReferencedIdlingResourceFactory implements Provider<RefCounter> {
    public final IdlingResourceModule module;

    public ReferencedIdlingResourceFactory(IdlingResourceModule module) {
        this.module = module;
    }

    @Override
    public RefCounter get() {
        // Each call here makes the module create another watcher and another RefCounter.
        return Preconditions.checkNotNull(
            module.provideReferencedIdlingResource(),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ReferencedIdlingResourceFactory create(IdlingResourceModule module) {
        return new ReferencedIdlingResourceFactory(module);
    }

    public static RefCounter proxyProvideReferencedIdlingResource(IdlingResourceModule instance) {
        return Preconditions.checkNotNull(
            instance.provideReferencedIdlingResource(),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
