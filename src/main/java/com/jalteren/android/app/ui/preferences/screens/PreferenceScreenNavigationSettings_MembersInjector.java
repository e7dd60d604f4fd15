/*
 * Fills a PreferenceScreenNavigationSettings with its injected values. injectMembers passes the
 * Listener from coreProvider to AppDialogInjector.injectEventBus, then stores the "remote"
 * MapPreferences in the screen's remotePreferences field. Each call fetches fresh values from both
 * providers.
 */
package com.jalteren.android.app.ui.preferences.screens;

import app.model.Listener;
import app.ui.injection.AppDialogInjector;
import app.ui.settings.MapPreferences;

import dagger.MembersInjector;

import javax.inject.Named;
import javax.inject.Provider;

public final class PreferenceScreenNavigationSettings_MembersInjector implements MembersInjector<PreferenceScreenNavigationSettings> {
  public final Provider<Listener> coreProvider;

  public final Provider<MapPreferences> remotePreferencesProvider;

  public PreferenceScreenNavigationSettings_MembersInjector(Provider<Listener> coreProvider,
      Provider<MapPreferences> remotePreferencesProvider) {
    this.coreProvider = coreProvider;
    this.remotePreferencesProvider = remotePreferencesProvider;
  }

  /**
   * Holds the providers without calling them, so nothing is resolved until injectMembers runs.
   */
  public static MembersInjector<PreferenceScreenNavigationSettings> create(
      Provider<Listener> coreProvider, Provider<MapPreferences> remotePreferencesProvider) {
    return new PreferenceScreenNavigationSettings_MembersInjector(coreProvider, remotePreferencesProvider);
  }

  @Override
  public void injectMembers(PreferenceScreenNavigationSettings instance) {
    AppDialogInjector.injectEventBus(instance, coreProvider.get());
    injectRemotePreferences(instance, remotePreferencesProvider.get());
  }

  @Named("remote")
  public static void injectRemotePreferences(PreferenceScreenNavigationSettings instance, MapPreferences remotePreferences) {
    // Direct field write. The screen reads this field in onCreate right after requesting
    // injection, so it must be set by then.
    instance.remotePreferences = remotePreferences;
  }
}
