/*
 * Binds the map host fragment's views and click handlers to a MapHostFragment and clears them
 * again. The constructor looks up required views by id in the given root. Some views are only
 * stored on the fragment, and four of them also get click listeners that call the fragment.
 * unbind() nulls the fragment fields and removes those listeners, and it throws if it is called
 * twice.
 */
package com.jalteren.android.app.ui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.android.app.ui.view.MapModeButton;
import com.jalteren.android.app.ui.view.PlaceDetailsView;

import jalteren.android.ui.R;

public class MapHostFragment_ViewBinding implements Unbinder {
  public MapHostFragment target;

  /**
   * Only the four clickable views are held here, for listener removal in unbind(); the purely
   * stored views need no such reference.
   */
  public View zoomInView;

  public View zoomOutView;

  public View reportIncidentView;

  public View followMeView;

  public MapHostFragment_ViewBinding(final MapHostFragment target, View source) {
    this.target = target;

    View view;
    // Plain View fields with no cast and no listener; a missing id throws and stops the remaining
    // bindings.
    target.mapRoot = Utils.findRequiredView(source, R.id.mapRoot, "field 'mapRoot'");
    target.compassButtonInterceptor = Utils.findRequiredView(source, R.id.compassButton, "field 'compassButtonInterceptor'");
    view = Utils.findRequiredView(source, R.id.zoom_in, "field 'zoomInButton' and method 'onZoomIn'");
    // The zoom buttons are stored as plain Views without a type check.
    target.zoomInButton = view;
    zoomInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onZoomIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.zoom_out, "field 'zoomOutButton' and method 'onZoomOut'");
    target.zoomOutButton = view;
    zoomOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onZoomOut();
      }
    });
    target.rightSideContainer = Utils.findRequiredView(source, R.id.right_side_control_container, "field 'rightSideContainer'");
    view = Utils.findRequiredView(source, R.id.report_incident, "field 'reportIncidentButton' and method 'onReportIncident'");
    target.reportIncidentButton = view;
    reportIncidentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Unlike the zoom handlers, onReportIncident receives the view that was clicked.
        target.onReportIncident(clickedView);
      }
    });
    target.leftSideContainer = Utils.findRequiredView(source, R.id.left_side_control_container, "field 'leftSideContainer'");
    view = Utils.findRequiredView(source, R.id.follow_me_toggle, "field 'followMeToggleView' and method 'onFollowMeClicked'");
    // Checks that the view is a MapModeButton before it is stored; otherwise an error naming the
    // field is raised.
    target.followMeToggleView = Utils.castView(view, R.id.follow_me_toggle, "field 'followMeToggleView'", MapModeButton.class);
    followMeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // castParam casts the clicked view to MapModeButton for the handler's first parameter; a
        // failed cast names both doClick and onFollowMeClicked in its message.
        target.onFollowMeClicked(Utils.castParam(clickedView, "doClick", 0, "onFollowMeClicked", 0, MapModeButton.class));
      }
    });
    // Looks up and casts the view in one call and attaches no listener, so unbind() only has to
    // null it.
    target.placeDetailsView = Utils.findRequiredViewAsType(source, R.id.place_details, "field 'placeDetailsView'", PlaceDetailsView.class);
  }

  @Override
  public void unbind() {
    MapHostFragment target = this.target;
    // A second unbind() finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapRoot = null;
    target.compassButtonInterceptor = null;
    target.zoomInButton = null;
    target.zoomOutButton = null;
    target.rightSideContainer = null;
    target.reportIncidentButton = null;
    target.leftSideContainer = null;
    target.followMeToggleView = null;
    target.placeDetailsView = null;

    // Each listener is detached before its view is released, because the listener captures the
    // fragment.
    zoomInView.setOnClickListener(null);
    zoomInView = null;
    zoomOutView.setOnClickListener(null);
    zoomOutView = null;
    reportIncidentView.setOnClickListener(null);
    reportIncidentView = null;
    followMeView.setOnClickListener(null);
    followMeView = null;
  }
}
