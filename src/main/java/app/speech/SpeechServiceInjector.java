/*
 * Member-injection setter that stores the remote MapPreferences in SpeechService.preferences.
 */
package app.speech;

import app.ui.settings.MapPreferences;

import dagger.MembersInjector;

import javax.inject.Named;

/**
 * Injects dependencies into SpeechService.
 */
public final class SpeechServiceInjector {
    @Named("remote")
    public static void setPreferences(SpeechService instance, MapPreferences preferences) {
        instance.preferences = preferences;
    }
}
