/*
 * Extends the incident report dialog with a wrong-route path. Tapping that button sets the
 * selected type to the route-issue code and swaps the type buttons for a container of route-issue
 * buttons. Tapping one of those stores its code and posts it on the event bus as a CodeHolder.
 * Both selections live in the arguments Bundle, so they survive recreation, and onCreateView
 * restores the route-issue screen from them. When progress completes with the route-issue type
 * selected, the stored issue is sent instead of running the base action.
 */
package com.jalteren.android.app.ui.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;
import butterknife.ViewCollections;

import com.jalteren.android.app.ui.view.ReportIncidentButton;
import com.jalteren.android.app.ui.view.ReportIncidentsButtonsLayout;

import app.model.CodeHolder;

import jalteren.android.ui.R;

import java.util.List;

public class NavigationReportIncidentFragment extends ReportIncidentFragment {

  @BindView(R.id.report_incident_wrong_route) public ReportIncidentButton wrongRouteButton;
  @BindView(R.id.report_route_issue_type_container) public View routeIssueContainer;
  @BindViews({R.id.report_incident_choose_type_buttons, R.id.report_incident_route_issue_buttons})
  public List<ReportIncidentsButtonsLayout> buttonsLayouts;

  /**
   * Built from the inherited dialogTag so that the key belongs to this dialog.
   */
  public static final String selectedRouteIssueKey = dialogTag + "_selectedRouteIssue";

  /**
   * No route issue is stored here, so getInt on that key returns 0 until a handler writes it. x
   * and y are kept as a two-element array under "_reveal_center".
   */
  public static ReportIncidentFragment newInstance(int x, int y){
    final ReportIncidentFragment fragment = new NavigationReportIncidentFragment();
    final Bundle arguments = new Bundle();
    // -1 marks nothing selected yet
    arguments.putInt(selectedTypeKey, -1);
    arguments.putInt(sideOfRoadKey, -1);
    arguments.putBoolean(progressStoppedKey, false);

    arguments.putIntArray("_reveal_center", new int[] {x, y});
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_report_incident_route;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    final View layout = super.onCreateView(inflater, container, savedInstanceState);
    // The fragment starts on type selection: the wrong-route button is shown and the route-issue
    // buttons are hidden.
    wrongRouteButton.setVisibility(View.VISIBLE);
    routeIssueContainer.setVisibility(View.GONE);

    // 65536 is the route issue type
    if (getArguments().getInt(selectedTypeKey) == 65536) {
      // Reopens the route-issue screen after recreation, because the selected type is read back
      // from the arguments.
      showRouteIssueView();
    }

    return layout;
  }

  @Override
  public void onProgressComplete() {
    // If only the wrong-route button was tapped, the value stored by onReportWrongRouteClick is
    // the one that gets posted.
    if (getArguments().getInt(selectedTypeKey) == 65536) {
      sendRouteIssue();
    } else {
      super.onProgressComplete();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Both grids in buttonsLayouts read the column count again, so they follow the resource value
    // for the new configuration.
    final int maxColumns = getResources().getInteger(R.integer.report_incident_buttons_max_columns);
    ViewCollections.run(buttonsLayouts, (View item, int index) -> ((ReportIncidentsButtonsLayout)item).setMaxColumns(maxColumns));
  }

  public final void sendRouteIssue(){
    // Reads the code most recently written by one of the click handlers.
    final int routeIssue = getArguments().getInt(selectedRouteIssueKey);
    eventBus.post(new CodeHolder(routeIssue));
    // dismiss() after state has been saved throws IllegalStateException, so when the fragment is
    // not resumed the event is still posted but the dialog stays open.
    if (isResumed()) {
      dismiss();
    }
  }

  public final void showRouteIssueView(){
    // After the type buttons are hidden, the inherited dismiss progress is reset because the
    // screen has changed.
    hideTypeView();
    routeIssueContainer.setVisibility(View.VISIBLE);
    dismiss.resetProgress();
  }

  @OnClick(R.id.report_incident_wrong_route)
  public void onReportWrongRouteClick(){
    leaderboardService.reportEvent(17);
    // The type is written before the view switch, so both a later onProgressComplete and a
    // recreated view take the route-issue path.
    getArguments().putInt(selectedTypeKey, 65536);
    // 255 is the "other" route issue
    getArguments().putInt(selectedRouteIssueKey, 255);
    showRouteIssueView();
  }

  @OnClick(R.id.report_route_issue_missing_road)
  public void onRouteIssueMissingRoadClick(){
    // Each route-issue handler writes its own code (here 1) and sends it at once, without waiting
    // for the progress.
    getArguments().putInt(selectedRouteIssueKey, 1);
    sendRouteIssue();
  }

  @OnClick(R.id.report_route_issue_wrong_directions)
  public void onRouteIssueWrongDirectionsClick(){
    getArguments().putInt(selectedRouteIssueKey, 2);
    sendRouteIssue();
  }

  @OnClick(R.id.report_route_issue_wrong_turn)
  public void onRouteIssueWrongTurnClick(){
    getArguments().putInt(selectedRouteIssueKey, 4);
    sendRouteIssue();
  }

  @OnClick(R.id.report_route_issue_other)
  public void onRouteIssueOtherClick(){
    // This is the same code that onReportWrongRouteClick stores up front, so tapping Other and
    // letting the progress complete post the same value.
    getArguments().putInt(selectedRouteIssueKey, 255);
    sendRouteIssue();
  }
}
