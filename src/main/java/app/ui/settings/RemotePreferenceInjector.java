/*
 * Assigns the given MapPreferences to a PreferenceContainer's adapter field; the method is tagged
 * @Named("remote").
 */
package app.ui.settings;

import com.jalteren.android.app.ui.preferences.PreferenceContainer;

import javax.inject.Named;

public final class RemotePreferenceInjector {

    @Named("remote")
    public static void injectAdapter(PreferenceContainer instance, MapPreferences adapter) {
        instance.adapter = adapter;
    }
}
