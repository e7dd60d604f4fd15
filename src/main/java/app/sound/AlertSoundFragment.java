/*
 * A view-less, retained fragment that owns a SoundPool of alert sounds for one activity. attachTo
 * adds it once under a fixed tag, and findFor and findIn look it up by that tag. onCreate injects
 * preferences, builds the pool and loads every sound. The play methods share playSound, which
 * refuses to play before loading and scales volume by both the notification stream level and an
 * app volume preference. onDestroy releases the pool.
 */
package app.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.Fragment;

import app.di.AppComponentHolder;
import app.ui.settings.MapPreferences;

import com.jalteren.sdk.model.Incident;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jalteren.android.ui.R;

import javax.inject.Inject;
import javax.inject.Named;

public class AlertSoundFragment extends Fragment {

  /**
   * The canonical class name serves as the fragment tag, so attaching and lookups agree on one
   * instance.
   */
  private final static String TAG = AlertSoundFragment.class.getCanonicalName();

  private SoundPool soundPool;

  private boolean soundsLoaded;

  private AudioManager audioManager;

  private Integer accidentSoundId;
  private Integer congestionSoundId;
  private Integer hazardSoundId;
  private Integer policeSoundId;
  private Integer roadClosedSoundId;
  private Integer routeSoundId;

  private Integer predriveSoundId;

  @Inject @Named("remote") MapPreferences remotePreferences;

  /**
   * A null activity or an already attached fragment makes this a no-op, so repeated calls never
   * add a second instance.
   */
  public static void attachTo(FragmentActivity activity) {
    if (activity == null) {
      return;
    }

    FragmentManager manager = activity.getSupportFragmentManager();

    Fragment find = manager.findFragmentByTag(TAG);
    if (find != null) {
      return;
    }

    AlertSoundFragment fragment = new AlertSoundFragment();
    FragmentTransaction tr = manager.beginTransaction();
    tr.add(fragment, TAG);
    tr.commit();
  }

  public static AlertSoundFragment findFor(final Context context) {
    FragmentActivity activity = null;

    if (context instanceof FragmentActivity) {
      activity = (FragmentActivity) context;
    } else if (context instanceof ContextThemeWrapper) {
      activity = (FragmentActivity) ((ContextThemeWrapper) context).getBaseContext();
    }

    return activity == null ?
            null :
            AlertSoundFragment.findIn(activity);
  }

  public static AlertSoundFragment findIn(FragmentActivity activity) {
    if (activity == null) {
      return null;
    }

    FragmentManager fragmentManager = activity.getSupportFragmentManager();
    Fragment fragment = fragmentManager.findFragmentByTag(TAG);
    if (fragment == null) {
      return null;
    }

    return (AlertSoundFragment) fragment;
  }

  private float getVolume() {
    // Kept as a float so the division below is not integer division.
    float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);

    int appVolumeProgress = remotePreferences.getInt("preference_sound_app_volume", 100);
    float appVolume = appVolumeProgress / 100.0f;

    // Example: stream volume 5 of 7 and preference 80 give (5/7)*0.8, about 0.57.
    return (currentVolume / maxVolume) * appVolume;
  }

  public void loadSounds() {
    // This guard stops repeated calls from loading every sound into the pool again.
    if (soundsLoaded) {
      return;
    }

    Context context = getActivity();

    // The audio manager is fetched here, so getVolume depends on loading having run.
    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    int priority = 1;

    accidentSoundId = soundPool.load(context, R.raw.accident, priority);
    congestionSoundId = soundPool.load(context, R.raw.congestion, priority);
    hazardSoundId = soundPool.load(context, R.raw.hazard, priority);
    policeSoundId = soundPool.load(context, R.raw.police, priority);
    roadClosedSoundId = soundPool.load(context, R.raw.road_closed, priority);
    routeSoundId = soundPool.load(context, R.raw.route, priority);

    predriveSoundId = soundPool.load(context, R.raw.predrive_alert, priority);

    soundsLoaded = true;
  }

  public void playAccident() throws SoundNotLoadedException {
    playSound(accidentSoundId);
  }

  public void playCongestion() throws SoundNotLoadedException {
    playSound(congestionSoundId);
  }

  public void playForIncident(Incident.IncidentType incidentType) throws SoundNotLoadedException {
    // Construction maps to the congestion sound, both closure types share one sound, and any other
    // type plays nothing.
    switch (incidentType) {
      case ACCIDENT:
        playAccident();
        break;
      case CONSTRUCTION:
        playCongestion();
        break;
      case HAZARD:
        playHazard();
        break;
      case POLICE:
        playPolice();
        break;
      case ROAD_CLOSURE:
      case LANE_CLOSURE:
        playRoadClosed();
        break;
      default:
        break;
    }
  }

  public void playHazard() throws SoundNotLoadedException {
    playSound(hazardSoundId);
  }

  public void playPolice() throws SoundNotLoadedException {
    playSound(policeSoundId);
  }

  public void playRoadClosed() throws SoundNotLoadedException {
    playSound(roadClosedSoundId);
  }

  public void playRoute() throws SoundNotLoadedException {
    playSound(routeSoundId);
  }

  public void playPredrive() throws SoundNotLoadedException {
    playSound(predriveSoundId);
  }

  private void playSound(final Integer soundId) throws SoundNotLoadedException {
    // Playing before loading, or with a null ID, raises the checked exception instead of playing.
    if (!soundsLoaded) {
      throw new SoundNotLoadedException("Sounds were not loaded.");
    }

    if (soundId == null) {
      throw new SoundNotLoadedException("Sounds were not loaded.");
    }

    float volume = getVolume();

    int loop = 0;   // 0 = no loop, -1 = loop forever
    float rate = 1.0f;

    // Same volume for left and right, priority 1, no loop and normal speed.
    soundPool.play(soundId, volume, volume, 1, loop, rate);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Retaining the instance keeps the pool and the loaded sounds across configuration changes
    // instead of reloading them.
    setRetainInstance(true);

    // Injection fills remotePreferences, which getVolume reads on every play.
    AppComponentHolder.INSTANCE.main().inject(this);

    // Newer platforms tag the pool with navigation-guidance audio attributes, while older ones use
    // the notification stream directly. Either way the single stream means at most one alert plays
    // at once.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      SoundPool.Builder builder = new SoundPool.Builder();

      int maxStreams = 1;
      builder.setMaxStreams(maxStreams);

      AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
      attrBuilder.setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE);
      attrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);

      AudioAttributes attributes = attrBuilder.build();
      builder.setAudioAttributes(attributes);

      soundPool = builder.build();
    } else {
      int streamType = AudioManager.STREAM_NOTIFICATION;
      int maxStreams = 1;
      int srcQuality = 0;

      soundPool = new SoundPool(maxStreams, streamType, srcQuality);
    }

    loadSounds();
  }

  @Override
  public void onDestroy() {
    // Releasing frees the pool's native resources, and nulling drops the reference.
    soundPool.release();
    soundPool = null;

    super.onDestroy();
  }

  /**
   * A checked exception, so every play call site must handle the not-loaded case.
   */
  public static class SoundNotLoadedException extends Exception {
    public SoundNotLoadedException(String message) {
      super(message);
    }
  }
}
