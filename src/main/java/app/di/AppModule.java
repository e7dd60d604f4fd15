package app.di;

import android.app.Application;
import android.content.Context;

import javax.inject.Singleton;

/**
 * Provides the application as the Context every other module receives.
 */
public class AppModule {
    public final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Singleton
    public Context provideContext() {
        return application;
    }
}
