/*
 * Writes the remote-named map preferences into a SoundSetting's remoteConfig field by direct
 * assignment.
 */
package app.analytics.settings;

import javax.inject.Named;

public final class SoundSettingMembersInjector {
  @Named("remote")
  public static void injectRemoteConfig(
      app.analytics.settings.SoundSetting instance,
      app.ui.settings.MapPreferences remoteConfig) {
    instance.remoteConfig = remoteConfig;
  }
}
