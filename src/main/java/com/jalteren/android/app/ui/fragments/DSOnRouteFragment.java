/*
 * Shows a swipe-dismissable alert card for the dangerous slowdown passed in the arguments, fills
 * in its title, description, distance and reported time, and pans the map to the slowdown once the
 * card has been laid out. An auto-dismiss progress bar counts down. Its listener is attached in
 * onResume and removed in onPause, and when the countdown finishes it settles the swipe layout. A
 * touch or a positive scroll stops the countdown. Progress is kept under the ":progress" key, in
 * the saved state or in the arguments, so a recreated view resumes from it. onViewCreated plays
 * the alert sound and can queue a spoken speed line.
 */
package com.jalteren.android.app.ui.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalteren.android.app.ui.view.AutoDismissProgress;
import com.jalteren.android.app.ui.view.IncidentDetailsButtonBar;
import com.jalteren.android.app.ui.view.SwipeToDismissLayout;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.ui.map.DisplayUtils;
import com.jalteren.sdk.ui.map.slowdowns.DangerousSlowdownsDisplayUtils;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.util.GeoUtils;

import app.speech.SpeechService;
import app.ui.injection.BaseFragment;
import app.sound.AlertSoundFragment;
import app.util.SlowdownDisplayHelper;

import jalteren.android.ui.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DSOnRouteFragment extends BaseFragment implements
    SwipeToDismissLayout.SwipeCallback, SpeechService.SpeechCallback {

  public static final Logger LOG = LoggerFactory.getLogger(DSOnRouteFragment.class);

  @BindView(R.id.swipe_to_dismiss_root)
  public SwipeToDismissLayout swipeToDismissLayout;
  @BindView(R.id.auto_dismiss_progress)
  public AutoDismissProgress autoDismissProgress;
  @BindView(R.id.drive_time_warning_view)
  public RelativeLayout driveTimeView;
  @BindView(R.id.warning_title)
  public TextView warningTitle;
  @BindView(R.id.warning_distance)
  public TextView warningDistance;
  @BindView(R.id.warning_description)
  public TextView warningDescription;
  @BindView(R.id.warning_reported_time)
  public TextView warningReportedTime;
  @BindView(R.id.button_bar)
  public IncidentDetailsButtonBar buttonBar;

  public Unbinder unbinder;

  /**
   * Read from the arguments in onCreateView, before any display setter or the pre-draw map move
   * uses it.
   */
  public DangerousSlowdown slowdown;

  /**
   * Stores the slowdown under ":slowdown_away", the key onCreateView reads back. A fragment built
   * any other way has no arguments, and onCreateView would fail on them.
   */
  public static DSOnRouteFragment newInstance(DangerousSlowdown slowdown) {
    DSOnRouteFragment fragment = new DSOnRouteFragment();

    Bundle args = new Bundle();
    args.putParcelable(":slowdown_away", slowdown);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void popBackStackSafely() {
    // Reports the card as hidden before the base class pops it, so a swipe dismissal and a
    // programmatic pop both send the same visibility change.
    onVisibilityChanged(false);
    super.popBackStackSafely();
  }

  @Override
  public void onDismiss() {
    popBackStackSafely();
  }

  /**
   * Returns early when the views are already unbound, since unbind nulls this field. Otherwise it
   * clears the listener so the countdown can no longer settle the layout, and writes the max value
   * into the arguments so a rebuilt view restores a full bar rather than 0.
   */
  public void stopProgress() {
    if (autoDismissProgress == null) {
      return;
    }

    autoDismissProgress.setOnAutoDismissListener(null);
    autoDismissProgress.reset();
    getArguments().putInt(":progress", autoDismissProgress.getMax());
  }

  @Override
  public void onReset() {

  }

  @Override
  public void onSpeechDone() {

  }

  @Override
  public void onScroll(float scrollFraction) {
    // Only a positive fraction counts as a user drag. A fraction of 0 neither stops the countdown
    // nor reaches the dismiss listener.
    if (scrollFraction > 0) {
      stopProgress();
      if (dismissListener != null) {
        dismissListener.onScroll(scrollFraction);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {

    final View rootView = inflater.inflate(R.layout.fragment_drive_time_slowdown_alert, container, false);
    unbinder = ButterKnife.bind(this, rootView);

    slowdown = getArguments().getParcelable(":slowdown_away");

    // Set progress from saved state
    Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
    autoDismissProgress.setProgress(state.getInt(":progress", 0));
    autoDismissProgress.start();

    Resources resources = getResources();
    float distanceTextSize = resources.getDimension(R.dimen.dta_dialog_distance_value_text_size);
    float units = resources.getDimension(R.dimen.dta_dialog_distance_unit_text_size);
    // The ratio of the unit size to the value size, for example 12 / 24 = 0.5, which lets the
    // formatter draw the unit smaller than the number.
    final float scale = units / distanceTextSize;
    String formatString = resources.getString(R.string.incident_on_route_distance_format);

    setTitle(DangerousSlowdownsDisplayUtils.getTitle(getContext()));
    setDescription(DangerousSlowdownsDisplayUtils.getDescription(slowdown));
    setDistance(DisplayUtils.getDistanceFormatted(getContext(), slowdown, formatString, scale));
    setReportedTime(SlowdownDisplayHelper.getReportedTimeLabel(getContext(), slowdown));

    hideButtonBar(slowdown);

    // Only the first touch stops the countdown, because the listener removes itself. Returning
    // false lets the same touch still reach the click and swipe handling.
    rootView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        stopProgress();
        rootView.setOnTouchListener(null);
        return false;
      }
    });

    // Runs once, after layout, so driveTimeView has a real height to use as the map offset. If the
    // card was already marked as showing, it first reports hidden so the new showing state starts
    // fresh.
    rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        if (showing) {
          onVisibilityChanged(false);
        }

        // Move the map to the slowdown location, offset by the height of the warning view
        rootView.getViewTreeObserver().removeOnPreDrawListener(this);
        onMapItemSelected(GeoUtils.geoPointToLatLng(slowdown.getLocation()), driveTimeView.getHeight(), false);
        showing = true;
        return true;
      }
    });

    swipeToDismissLayout.setSwipeCallback(this);

    SpeechService.getInstance().start(getContext(),
        this);
    // A tap settles the swipe layout, the same action as the auto-dismiss.
    rootView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            swipeToDismissLayout.settle();
          }
        }
    );
    return rootView;
  }

  @Override
  public void onDestroyView() {
    // Done before unbind, because unbind nulls autoDismissProgress.
    autoDismissProgress.setOnAutoDismissListener(null);
    autoDismissProgress.reset();
    unbinder.unbind();

    super.onDestroyView();
  }

  @Override
  public void onPause() {
    super.onPause();
    SpeechService.getInstance().stop();
    // Without this, a countdown finishing while paused would settle the layout. onResume attaches
    // the listener again.
    autoDismissProgress.setOnAutoDismissListener(null);
  }

  @Override
  public void onResume() {
    super.onResume();

    autoDismissProgress.setOnAutoDismissListener(new AutoDismissProgress.AutoDismissListener() {
      @Override
      public void onAutoDismiss() {
        swipeToDismissLayout.settle();
      }
    });
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Save progress
    outState.putInt(":progress", autoDismissProgress.getProgress());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    try {
      // Play the alert sound only once, and only if the sound player is available.
      AlertSoundFragment soundFragment = AlertSoundFragment.findFor(getContext());
      // dtwPlayed is set only after playForIncident returns, so a SoundNotLoadedException leaves
      // it false and a later call can try again.
      if (soundFragment != null && !dtwPlayed) {
        soundFragment.playForIncident(
            Incident.IncidentType.DANGEROUS_SLOWDOWN);

        dtwPlayed = true;
      }

      // Speech needs both flag 1 and flag 2 on. The text is posted 500 ms later on the UI thread.
      if (remoteRepository.getSoundVoiceFlags().isOn(1)) {
        String textToSpeak = "Current speed " + slowdown.getSpeedAt();
        if (!TextUtils.isEmpty(textToSpeak)) {

          if (remoteRepository.getSoundVoiceFlags().isOn(2)) {
            CompatUtils.postDelayedOnUI(new Runnable() {
              @Override
              public void run() {
                SpeechService.getInstance().speak(textToSpeak);
              }
            }, 500);
          }
        }
      }
    } catch (AlertSoundFragment.SoundNotLoadedException ex) {
      // When the sound throws, the speech block is skipped as well, because it comes after the
      // play call inside the same try.
      LOG.debug(
          "Exception occurred while playing sounds {}", ex);

    }

  }

  public final void setTitle(CharSequence title) {
    warningTitle.setText(title);
  }

  public final void setDistance(CharSequence formatted) {
    warningDistance.setTextColor(ContextCompat.getColor(getContext(), R.color.incident_on_route_distance_color));
    // Wraps the preformatted distance in the dialog template and applies the on-route distance
    // colour.
    warningDistance.setText(getResources().getString(R.string.dtw_dialog_distance_description, formatted));
  }

  public final void setDescription(CharSequence description) {
    warningDescription.setText(description);
  }

  public final void setReportedTime(CharSequence reportedTime) {
    warningReportedTime.setText(reportedTime);
  }

  public final void hideButtonBar(DangerousSlowdown slowdown) {
    // Hides the bar whatever slowdown is passed.
    buttonBar.setVisibility(View.GONE);
  }

  @Override
  public boolean hasOverlay() {
    // Settles the swipe layout as a side effect and always reports an overlay.
    swipeToDismissLayout.settle();
    return true;
  }
}
