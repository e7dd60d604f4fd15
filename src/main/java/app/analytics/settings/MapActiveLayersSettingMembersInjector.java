/*
 * Writes the remote-named map preferences into a MapActiveLayersSetting's remoteConfig field by
 * direct assignment.
 */
package app.analytics.settings;

import javax.inject.Named;

public final class MapActiveLayersSettingMembersInjector {
  @Named("remote")
  public static void injectRemoteConfig(
      app.analytics.settings.MapActiveLayersSetting instance,
      app.ui.settings.MapPreferences remoteConfig) {
    instance.remoteConfig = remoteConfig;
  }
}
