/*
 * A bar for turn-by-turn route screens that shows either a status message or an arrival time with
 * an optional share control, along with a route/overview button and a close button. init inflates
 * the layout, reads the mode from XML, binds views through ButterKnife and applies icons and tint.
 * The show methods then switch which of the status, progress and share views is visible. reinflate
 * rebuilds the content by saving visibilities and texts to a Bundle, running init again and
 * restoring them. Button presses go to a TbtRouteBarInteractionListener, except close, which
 * finishes the hosting activity.
 */
package com.jalteren.android.app.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalteren.android.app.routes.JalterenRoute;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.util.RouteColorUtils;

import app.util.TextFormatter;

import jalteren.android.ui.R;

public class TbtRouteBar extends LinearLayout {

  @BindView(R.id.status_text)
  TextView           status;
  @BindView(R.id.arrival_time)
  TextView           arrivalTimeLabel;
  @BindView(R.id.progressBar)
  View               progressBar;
  @BindView(R.id.share_eta)
  View               shareEta;
  @BindView(R.id.share_icon)
  ImageView          shareIcon;
  @BindView(R.id.route_btn)
  ImageView          navigateOrOverview;

  Unbinder           unbinder;
  /**
   * setUiMode handles only 0 and 1, and the mode picks the route button's icon.
   */
  int                uiMode;

  TbtRouteBarInteractionListener interactionListener;

  public interface TbtRouteBarInteractionListener {
    public void onShareRequested();
    public void onRouteOrOverviewRequested();
  }


  public TbtRouteBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    inflate(context, R.layout.view_tbt_route_bar, this);
    if (attrs != null) {
      TypedArray a = context.getTheme().obtainStyledAttributes(attrs, com.jalteren.android.app.R.styleable.TbtRouteBar, 0, 0);
      try {
        // Read from index 0 of the styleable array, defaulting to 0.
        uiMode = a.getInt(0, 0);
      } finally {
        a.recycle();
      }
    }
    // In the layout editor, binding and the rest of setup are skipped, so the bound fields stay
    // null there.
    if (isInEditMode()) {
      return;
    }
    unbinder = ButterKnife.bind(this);
    // Initialize UI based on mode
    setUiMode(uiMode);

    navigateOrOverview.setColorFilter(CompatUtils.getColor(context, R.color.accent), PorterDuff.Mode.SRC_IN);
    shareIcon.setColorFilter(CompatUtils.getColor(context, R.color.accent), PorterDuff.Mode.SRC_IN);
    // Share starts disabled every time init runs, including after reinflate, because saveState
    // does not record it.
    setShareEnabled(false);
  }


  public void showArrivalTime(JalterenRoute route) {
    status.setVisibility(GONE);
    progressBar.setVisibility(GONE);
    shareEta.setVisibility(VISIBLE);
    arrivalTimeLabel.setText(TextFormatter.formatRouteDuration(getContext(), route));
    // The text colour follows the route's quality.
    arrivalTimeLabel.setTextColor(RouteColorUtils.getQualityColor(getContext(), route.getRouteQuality()).textColor);
  }

  public void reinflate() {
    Bundle state = saveState();
    // The old binding is released before the children are removed, and init then inflates and
    // binds fresh views. Passing null attrs keeps the current uiMode, which init applies again.
    unbinder.unbind();
    removeAllViewsInLayout();
    init(getContext(), null);
    // The cast requires this bar to sit inside a RelativeLayout.
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
    params.height = getResources().getDimensionPixelSize(R.dimen.tbt_route_bar_height);

    restoreState(state);
    requestLayout();
  }

  /**
   * Keys are prefixed with the class name, which sets them apart from other entries in a Bundle.
   */
  static final String CONTROLS_VISIBILITY_KEY = TbtRouteBar.class.getName() + "controls_visibility";
  static final String STATUS_TEXT_KEY = TbtRouteBar.class.getName() + "status_text";
  static final String ARRIVAL_TEXT_KEY = TbtRouteBar.class.getName() + "arrival_text";
  static final String ARRIVAL_COLOR_KEY = TbtRouteBar.class.getName() + "arrival_color";

  private void restoreState(Bundle state) {
    int[] visibilities = state.getIntArray(CONTROLS_VISIBILITY_KEY);
    // The array order progressBar, shareEta, status matches saveState. Any value other than
    // VISIBLE, INVISIBLE included, comes back as GONE.
    if (visibilities != null && visibilities.length == 3) {
      progressBar.setVisibility(visibilities[0] == View.VISIBLE ? VISIBLE : GONE);
      shareEta.setVisibility(visibilities[1] == View.VISIBLE ? VISIBLE : GONE);
      status.setVisibility(visibilities[2] == View.VISIBLE ? VISIBLE : GONE);
    }


    status.setText(state.getString(STATUS_TEXT_KEY));
    arrivalTimeLabel.setText(state.getString(ARRIVAL_TEXT_KEY));
    arrivalTimeLabel.setTextColor(state.getInt(ARRIVAL_COLOR_KEY));

  }

  private Bundle saveState() {
    Bundle outState = new Bundle();
    int[] visibilities = new int[] {
        progressBar.getVisibility(),
        shareEta.getVisibility(),
        status.getVisibility()
    };
    outState.putIntArray(CONTROLS_VISIBILITY_KEY, visibilities);
    outState.putString(STATUS_TEXT_KEY, status.getText().toString());
    outState.putString(ARRIVAL_TEXT_KEY, arrivalTimeLabel.getText().toString());
    outState.putInt(ARRIVAL_COLOR_KEY, arrivalTimeLabel.getCurrentTextColor());
    return outState;
  }

  public void showStatus(String text) {

    status.setVisibility(VISIBLE);
    progressBar.setVisibility(GONE);
    shareEta.setVisibility(GONE);
    status.setText(text);
  }


  public int getUiMode() {
    return uiMode;
  }

  @OnClick(R.id.close_btn)
  void onCloseClick() {
    // Nothing happens when the bar's context is not an Activity.
    if (getContext() instanceof Activity) {
      ((Activity)getContext()).finish();
    }
  }


  @OnClick(R.id.route_btn)
  void onRouteOrOverviewClick() {
    if (interactionListener != null) {
      interactionListener.onRouteOrOverviewRequested();
    }
  }

  @OnClick(R.id.share_eta)
  void onShareClick() {
    if (interactionListener != null) {
      interactionListener.onShareRequested();
    }
  }

  public void setOnTbtRouteBarInteractionListener(TbtRouteBarInteractionListener listener) {
    interactionListener = listener;
  }

  public void setShareEnabled(boolean enabled) {
    // Icon visibility, touch feedback background and clickability change together, so a disabled
    // share area neither shows its icon nor reacts.
    if (enabled) {
      shareIcon.setVisibility(VISIBLE);
      CompatUtils.setBackground(shareEta, CompatUtils.getTouchFeedbackBackground(getContext()));
    } else {
      shareIcon.setVisibility(GONE);
      CompatUtils.setBackground(shareEta, null);
    }

    shareEta.setClickable(enabled);

  }


  public void setUiMode(int uiMode) {
    // Values other than 0 and 1 are ignored and leave both the field and the icon unchanged.
    switch (uiMode) {
      case 0:
        this.uiMode = uiMode;
        navigateOrOverview.setImageResource(2131231109);
        break;
      case 1:
        this.uiMode = uiMode;
        navigateOrOverview.setImageResource(2131231177);
        break;
    }
  }

  public void setYouAreHere(boolean arrived) {
    progressBar.setVisibility(GONE);
    shareEta.setVisibility(GONE);
    status.setVisibility(VISIBLE);
    // arrived chooses the arrived message over the you-are-here message.
    status.setText(arrived ? R.string.route_you_have_arrived : R.string.route_you_are_here);
  }

}
