/*
 * Assigns the given MapPreferences straight into the manager's preferences field, with no checks.
 */
package app.data;

import com.jalteren.android.app.search.RecentSearchManager;
import app.ui.settings.MapPreferences;

import javax.inject.Named;

public final class RecentSearchManagerMembersInjector {
    @Named("remote")
    public static void injectPreferences(RecentSearchManager instance, MapPreferences preferences) {
        instance.preferences = preferences;
    }
}
