/*
 * Copies three provider values into a PreferenceScreenMapAlertSettings instance. injectMembers
 * reads coreProvider, remotePreferencesProvider and billingApiProvider in that order. It hands the
 * Listener to AppDialogInjector.injectEventBus and the other two values to the static helpers,
 * which write straight into the instance's fields.
 */
package com.jalteren.android.app.ui.preferences.screens;

import app.billing.PremiumChecker;
import app.model.Listener;
import app.ui.injection.AppDialogInjector;
import app.ui.settings.MapPreferences;

import dagger.MembersInjector;

import javax.inject.Named;
import javax.inject.Provider;

public final class PreferenceScreenMapAlertSettings_MembersInjector implements MembersInjector<PreferenceScreenMapAlertSettings> {
  public final Provider<Listener> coreProvider;

  public final Provider<MapPreferences> remotePreferencesProvider;

  public final Provider<PremiumChecker> billingApiProvider;

  public PreferenceScreenMapAlertSettings_MembersInjector(Provider<Listener> coreProvider,
      Provider<MapPreferences> remotePreferencesProvider,
      Provider<PremiumChecker> billingApiProvider) {
    this.coreProvider = coreProvider;
    this.remotePreferencesProvider = remotePreferencesProvider;
    this.billingApiProvider = billingApiProvider;
  }

  public static MembersInjector<PreferenceScreenMapAlertSettings> create(
      Provider<Listener> coreProvider, Provider<MapPreferences> remotePreferencesProvider,
      Provider<PremiumChecker> billingApiProvider) {
    return new PreferenceScreenMapAlertSettings_MembersInjector(coreProvider, remotePreferencesProvider, billingApiProvider);
  }

  @Override
  public void injectMembers(PreferenceScreenMapAlertSettings instance) {
    // Each call fetches a new value from every provider. The Listener goes through
    // AppDialogInjector, the same step the other screen injectors here begin with.
    AppDialogInjector.injectEventBus(instance, coreProvider.get());
    injectPreferences(instance, remotePreferencesProvider.get());
    injectBillingApi(instance, billingApiProvider.get());
  }

  @Named("remote")
  public static void injectPreferences(PreferenceScreenMapAlertSettings instance, MapPreferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectBillingApi(PreferenceScreenMapAlertSettings instance, PremiumChecker billingApi) {
    // The PremiumChecker lands in the featureToggles field, so look there when tracing where it is
    // used.
    instance.featureToggles = billingApi;
  }
}
