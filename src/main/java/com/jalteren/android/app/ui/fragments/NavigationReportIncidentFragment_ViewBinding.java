/*
 * Binds the navigation report fragment's extra views on top of the base report binding. These are
 * the route-issue container, the wrong-route button, both button grids, and a click listener on
 * each of five buttons that calls the matching fragment handler. Each clickable view is also kept
 * in a field of this binding so that unbind can detach its listener. Unbind clears the fragment
 * fields and listeners and then runs the base unbind, and a repeated call throws.
 */
package com.jalteren.android.app.ui.fragments;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.android.app.ui.view.ReportIncidentButton;
import com.jalteren.android.app.ui.view.ReportIncidentsButtonsLayout;

import jalteren.android.ui.R;

public class NavigationReportIncidentFragment_ViewBinding extends ReportIncidentFragment_ViewBinding {
  public NavigationReportIncidentFragment target;

  /**
   * Only the wrong-route button has a fragment field, so these fields are the sole references
   * unbind has to the four route-issue buttons.
   */
  public View wrongRouteView;
  public View missingRoadView;
  public View wrongDirectionsView;
  public View wrongTurnView;
  public View otherView;

  @UiThread
  public NavigationReportIncidentFragment_ViewBinding(final NavigationReportIncidentFragment target, View source) {
    super(target, source);

    this.target = target;

    target.routeIssueContainer = Utils.findRequiredView(source, R.id.report_route_issue_type_container, "field 'routeIssueContainer'");
    View view;
    // A single lookup serves both the field and the click handler, and the description names both
    // so that a missing-id error points to each.
    view = Utils.findRequiredView(source, R.id.report_incident_wrong_route, "field 'wrongRouteButton' and method 'onReportWrongRouteClick'");
    // The view was fetched as a plain View for the listener, so its type is checked separately
    // here before it goes into the field.
    target.wrongRouteButton = Utils.castView(view, R.id.report_incident_wrong_route, "field 'wrongRouteButton'", ReportIncidentButton.class);
    wrongRouteView = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap does not run a handler,
    // and post its report, twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReportWrongRouteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.report_route_issue_missing_road, "method 'onRouteIssueMissingRoadClick'");
    missingRoadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRouteIssueMissingRoadClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.report_route_issue_wrong_directions, "method 'onRouteIssueWrongDirectionsClick'");
    wrongDirectionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRouteIssueWrongDirectionsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.report_route_issue_wrong_turn, "method 'onRouteIssueWrongTurnClick'");
    wrongTurnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRouteIssueWrongTurnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.report_route_issue_other, "method 'onRouteIssueOtherClick'");
    otherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRouteIssueOtherClick();
      }
    });

    // Both views come from required lookups that throw instead of returning null, so the list
    // always holds two layouts, in the order of @BindViews.
    target.buttonsLayouts = Utils.listFilteringNull(
      Utils.findRequiredViewAsType(source, R.id.report_incident_choose_type_buttons, "field 'buttonsLayouts'", ReportIncidentsButtonsLayout.class),
      Utils.findRequiredViewAsType(source, R.id.report_incident_route_issue_buttons, "field 'buttonsLayouts'", ReportIncidentsButtonsLayout.class)
    );
  }

  @Override
  public void unbind() {
    NavigationReportIncidentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.routeIssueContainer = null;
    target.wrongRouteButton = null;
    target.buttonsLayouts = null;

    // Removing the listeners stops the views from calling into the fragment after unbind.
    wrongRouteView.setOnClickListener(null);
    wrongRouteView = null;
    missingRoadView.setOnClickListener(null);
    missingRoadView = null;
    wrongDirectionsView.setOnClickListener(null);
    wrongDirectionsView = null;
    wrongTurnView.setOnClickListener(null);
    wrongTurnView = null;
    otherView.setOnClickListener(null);
    otherView = null;

    // The base unbind runs last, so the base fields are cleared after this class's fields.
    super.unbind();
  }
}
