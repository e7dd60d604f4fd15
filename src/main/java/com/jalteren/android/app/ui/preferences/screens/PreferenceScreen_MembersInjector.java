/*
 * Injects the base PreferenceScreen. injectMembers fetches the Listener from coreProvider on each
 * call and hands it to AppDialogInjector.injectEventBus, the same first step the subclass
 * injectors take.
 */
package com.jalteren.android.app.ui.preferences.screens;

import app.model.Listener;
import app.ui.injection.AppDialogInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PreferenceScreen_MembersInjector implements MembersInjector<PreferenceScreen> {
  public final Provider<Listener> coreProvider;

  public PreferenceScreen_MembersInjector(Provider<Listener> coreProvider) {
    this.coreProvider = coreProvider;
  }

  public static MembersInjector<PreferenceScreen> create(
      Provider<Listener> coreProvider) {
    return new PreferenceScreen_MembersInjector(coreProvider);
  }

  @Override
  public void injectMembers(PreferenceScreen instance) {
    AppDialogInjector.injectEventBus(instance, coreProvider.get());
  }
}
