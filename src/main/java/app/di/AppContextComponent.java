/*
 * Supplies an Android Context from an AppModule: the builder takes the module, build() wraps it in
 * a component, and getContext() passes that module to ContextFactory.provideContext on every call.
 */
package app.di;

import android.content.Context;

import dagger.internal.Preconditions;

public final class AppContextComponent implements AppContextProvider {
    public final AppModule module;

    public AppContextComponent(AppModule module) {
        this.module = module;
    }

    public static AppComponentBuilder builder() {
        return new AppComponentBuilder();
    }

    @Override
    public Context getContext() {
        return ContextFactory.provideContext(this.module);
    }

    public static final class AppComponentBuilder {
        public AppModule module;

        public AppComponentBuilder() {
            super();
        }

        public AppContextProvider build() {
            // Throws if setModule was never called, so build() never returns a component holding a
            // null module.
            Preconditions.checkBuilderRequirement(this.module, AppModule.class);
            return new AppContextComponent(this.module);
        }

        public AppComponentBuilder setModule(AppModule module) {
            // A null module is rejected here at once, so the failure points at this call rather
            // than at build().
            this.module = Preconditions.checkNotNull(module);
            return this;
        }
    }
}
