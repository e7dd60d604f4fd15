/*
 * Hosts a dismissible tile that offers a better route, with buttons to accept or cancel,
 * swipe-to-dismiss and an auto-dismiss countdown. Accepting posts the route as a RouteHolder on
 * the event bus and pops the fragment. Cancelling pops it and posts DismissEvent. Any touch or
 * swipe stops the countdown, and the timer's value is kept in the arguments or the saved state so
 * a rebuilt view resumes from it. An alert sound is played when the view is first created.
 */
package com.jalteren.android.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalteren.android.app.routes.JalterenRoute;
import com.jalteren.android.app.ui.view.AutoDismissProgress;
import com.jalteren.android.app.ui.view.BetterRouteAvailableView;
import com.jalteren.android.app.ui.view.SwipeToDismissLayout;

import app.model.RouteHolder;
import app.sound.AlertSoundFragment;
import app.ui.injection.BaseFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BetterRouteAvailableFragment extends BaseFragment implements SwipeToDismissLayout.SwipeCallback {
  public static final Logger logger = LoggerFactory.getLogger(BetterRouteAvailableFragment.class);
  /**
   * Key for the minute difference that is passed, along with the route, to
   * BetterRouteAvailableView.setRoute.
   */
  private static final String ARG_MINUTE_DIFFERENCE = "minutesFaster";
  @BindView(jalteren.android.ui.R.id.swipe_to_dismiss_root) public SwipeToDismissLayout    swipeToDismissLayout;
  @BindView(jalteren.android.ui.R.id.auto_dismiss_progress) public AutoDismissProgress     autoDismissProgress;
  @BindView(jalteren.android.ui.R.id.better_route_available_view) public BetterRouteAvailableView betterRouteView;

  /**
   * A constant for accessing the JalterenRoute of the better route.
   */
  private static final String ARG_BETTER_ROUTE = "better_route";
  /**
   * Progress of the timer for detection auto dismiss moment
   */
  private static final String ARG_PROGRESS     = ":progress";
  /**
   * Set in onCreateView; onDestroyView uses it to clear the bound view fields, after which
   * autoDismissProgress is null.
   */
  public Unbinder unbinder;

  public BetterRouteAvailableFragment() {
  }

  /**
   * Posts DismissEvent through the fragment's event bus; the cancel button calls it after popping
   * the fragment.
   */
  public static void requestDismiss(BetterRouteAvailableFragment fragment) {
    fragment.postDismissEvent();
  }

  public static BetterRouteAvailableFragment newInstance(JalterenRoute betterRoute, int minuteDifference) {
    BetterRouteAvailableFragment fragment = new BetterRouteAvailableFragment();

    Bundle args = new Bundle();
    args.putParcelable(ARG_BETTER_ROUTE, betterRoute);
    args.putInt(ARG_MINUTE_DIFFERENCE, minuteDifference);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void popBackStackSafely() {
    // Reports the tile as hidden before popping it; onDismiss calls the superclass directly and
    // skips this step.
    onVisibilityChanged(false);
    super.popBackStackSafely();
  }

  public final void postDismissEvent() {
    eventBus.post(new DismissEvent());
  }

  /**
   * Stops auto-dismissal once the user interacts by detaching the listener and resetting the
   * timer. It then writes the bar's maximum under ARG_PROGRESS, which onCreateView reads back when
   * no saved state exists. It returns without effect once the views are unbound.
   */
  public void saveProgress() {
    if (autoDismissProgress == null) {
      return;
    }

    autoDismissProgress.setOnAutoDismissListener(null);
    autoDismissProgress.reset();
    Bundle args = getArguments();
    args.putInt(ARG_PROGRESS, autoDismissProgress.getMax());
  }

  @Override
  public void onScroll(float percent) {
    // Only a real swipe, with a percent above zero, cancels auto-dismissal and is forwarded to
    // dismissListener if one is set.
    if (percent > 0) {
      saveProgress();
      if (dismissListener != null) {
        dismissListener.onScroll(percent);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(jalteren.android.ui.R.layout.fragment_better_route_available, container, false);
    unbinder = ButterKnife.bind(this, view);

    final JalterenRoute bestRoute = getArguments().getParcelable(ARG_BETTER_ROUTE);
    final int minuteDifference = getArguments().getInt(ARG_MINUTE_DIFFERENCE);
    // Saved state takes priority over the arguments; on a first creation neither holds
    // ARG_PROGRESS, so the timer starts from 0.
    final Bundle progressBundle = savedInstanceState == null ? getArguments() : savedInstanceState;

    autoDismissProgress.setProgress(progressBundle.getInt(ARG_PROGRESS, 0));
    autoDismissProgress.start();
    betterRouteView.setRoute(bestRoute, minuteDifference);
    betterRouteView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The first touch cancels auto-dismissal and removes this listener; returning false lets
        // the view still handle the touch.
        saveProgress();
        v.setOnTouchListener(null);
        return false;
      }
    });

    betterRouteView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        // Runs once, before the first draw, when the height is known; a tile already marked
        // showing is first reported hidden, then its height goes to onMapItemSelected and showing
        // is set.
        if (showing) {
          onVisibilityChanged(false);
        }

        betterRouteView.getViewTreeObserver().removeOnPreDrawListener(this);
        onMapItemSelected(null, betterRouteView.getHeight(), false);
        showing = true;
        return true;
      }
    });
    betterRouteView.setCancelClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Pops first, then posts DismissEvent, so subscribers hear of the dismissal after the
        // fragment is gone.
        popBackStackSafely();
        requestDismiss(BetterRouteAvailableFragment.this);
      }
    });

    betterRouteView.setAcceptClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Wraps the view's current model in a RouteHolder for subscribers before the fragment is
        // popped.
        eventBus.post(new RouteHolder(betterRouteView.getModel()));
        popBackStackSafely();
      }
    });

    swipeToDismissLayout.setSwipeCallback(this);
    // A click on the root settles the swipe layout, which is the same action the auto-dismiss
    // timer triggers.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        swipeToDismissLayout.settle();
      }
    });
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @Override
  public void onPause() {
    super.onPause();
    // The auto-dismiss listener exists only between onResume and onPause, so the timer cannot
    // settle the layout while the fragment is paused.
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
    // Stores the current progress so that onCreateView resumes the timer from it after recreation.
    outState.putInt(ARG_PROGRESS, autoDismissProgress.getProgress());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    try {
      final AlertSoundFragment alertSoundFragment = AlertSoundFragment.findFor(getContext());
      // The sound plays only while dtwPlayed is false, which is set after the first play; a sound
      // that is not loaded is only logged.
      if (alertSoundFragment != null && !dtwPlayed) {
        alertSoundFragment.playRoute();
        dtwPlayed = true;
      }
    } catch (AlertSoundFragment.SoundNotLoadedException e) {
      logger.debug("Problem occurred while playing sound on new Route {}", e);
    }
  }

  @Override
  public void onDismiss() {
    super.popBackStackSafely();
  }

  @Override
  public boolean hasOverlay() {
    // Settles the swipe layout and always reports an overlay.
    swipeToDismissLayout.settle();
    return true;
  }

  @Override
  public void onReset() {

  }

  /**
   * Posted when the tile is closed without accepting the better route.
   */
  public final static class DismissEvent { }


}
