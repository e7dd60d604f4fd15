package app.di;

import android.content.Context;

import app.model.Listener;
import app.ui.settings.DefaultUpsPreferences;
import app.ui.settings.MapPreferences;
import app.ui.settings.UpsPreferences;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * "remote" preferences are synced with the user's account (UpsPreferences); "local" ones stay in
 * the app's default shared preferences.
 */
public class PreferencesModule {
    @Named("remote")
    @Singleton
    public MapPreferences provideRemotePreferences(Context context, Listener core) {
        return new UpsPreferences(context, core);
    }

    @Named("local")
    @Singleton
    public MapPreferences provideLocalPreferences(Context context, Listener core) {
        return new DefaultUpsPreferences(context, core);
    }
}
