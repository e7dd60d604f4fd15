package app.sound;

import app.ui.settings.MapPreferences;

import javax.inject.Named;

/**
 * Members injector for AlertSoundFragment
 */
public final class AlertSoundInjector {

  /**
   * Injects the remote preferences dependency
   *
   * @param alertSoundFragment target AlertSoundFragment
   * @param remotePreferences dependency
   */
  @Named("remote")
  public static void injectRemotePreferences(AlertSoundFragment alertSoundFragment,
                                             MapPreferences remotePreferences) {
    // The field is assigned directly, so remotePreferences must stay non-private and in this
    // package.
    alertSoundFragment.remotePreferences = remotePreferences;
  }

}
