/*
 * Builds the manager from its four inputs and takes the MapPreferences binding named local; each
 * call of the method itself constructs a new instance.
 */
package app.di;

import android.content.Context;

import com.jalteren.sdk.UserManager;

import app.model.Listener;
import app.ui.settings.MapPreferences;
import app.util.FacebookLoginManager;

import javax.inject.Named;
import javax.inject.Singleton;

public class LocalSourceModule {
    @Singleton
    public FacebookLoginManager provideLocalSource(Context context, Listener core, UserManager userManager, @Named("local") MapPreferences localSource) {
        return new FacebookLoginManager(context, core, userManager, localSource);
    }
}
