package app.base.activity;

import com.jalteren.android.app.ui.activities.SearchActivity;

import app.ui.settings.MapPreferences;

import dagger.MembersInjector;

import javax.inject.Named;

public final class SearchActivityMembersInjector {

    /**
     * Assigns the "local"-qualified MapPreferences to localPreferences, the one field this
     * injector sets.
     */
    @Named("local")
    public static void injectLocalPreferences(SearchActivity instance, MapPreferences localPreferences) {
        instance.localPreferences = localPreferences;
    }
}
