/*
 * Binds the leaderboard dialog's nine view fields by id and routes clicks on two further views to
 * onPointFaqClick and onReportIncidentClick through debouncing listeners. The superclass
 * constructor runs first and binds the AppDialogFragment views. unbind reverses this: it nulls the
 * fragment fields, detaches both click listeners and then lets the superclass clear its own
 * bindings. A missing or mistyped view fails at bind time, and calling unbind a second time
 * throws.
 */
package com.jalteren.android.app.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.ExtSwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.android.app.ui.view.LeaderboardList;
import com.jalteren.android.app.ui.view.LeaderboardProfileDetails;
import com.jalteren.android.app.ui.widget.VisibilityAwareLinearLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import jalteren.android.ui.R;

public class LeaderboardFragment_ViewBinding extends AppDialogFragment_ViewBinding {
  public LeaderboardFragment target;

  /**
   * Both click views are kept so unbind can remove their listeners.
   */
  public View pointsLegendView;
  public View reportIncidentView;

  public LeaderboardFragment_ViewBinding(final LeaderboardFragment target, View source) {
    super(target, source);

    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.leaderboard_swipe_refresh, "field 'swipeRefreshLayout'", ExtSwipeRefreshLayout.class);
    target.dataScroller = Utils.findRequiredViewAsType(source, R.id.leaderboard_container_scroller, "field 'dataScroller'", ScrollView.class);
    target.dataContainer = Utils.findRequiredViewAsType(source, R.id.leaderboard_container, "field 'dataContainer'", VisibilityAwareLinearLayout.class);
    target.profileDetails = Utils.findRequiredViewAsType(source, R.id.leaderboard_profile_details, "field 'profileDetails'", LeaderboardProfileDetails.class);
    target.driversCount = Utils.findRequiredViewAsType(source, R.id.leaderboard_drivers_count, "field 'driversCount'", TextView.class);
    target.globalList = Utils.findRequiredViewAsType(source, R.id.leaderboard_global_list, "field 'globalList'", LeaderboardList.class);
    target.statusContainer = Utils.findRequiredViewAsType(source, R.id.leaderboard_status_container, "field 'statusContainer'", LinearLayout.class);
    target.statusProgress = Utils.findRequiredViewAsType(source, R.id.leaderboard_status_progress, "field 'statusProgress'", CircularProgressBar.class);
    target.statusText = Utils.findRequiredViewAsType(source, R.id.leaderboard_status_text, "field 'statusText'", TextView.class);

    // Fails immediately if the layout lacks the points legend view.
    pointsLegendView = Utils.findRequiredView(source, R.id.leaderboard_points_legend, "method 'onPointFaqClick'");
    // The debouncing listener drops rapid repeat clicks before they reach onPointFaqClick.
    pointsLegendView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPointFaqClick();
      }
    });

    reportIncidentView = Utils.findRequiredView(source, R.id.leaderboard_report_incident, "method 'onReportIncidentClick'");
    // Guards onReportIncidentClick the same way, which dismisses the dialog and posts an event.
    reportIncidentView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReportIncidentClick();
      }
    });
  }

  @Override
  public void unbind() {
    LeaderboardFragment target = this.target;
    // A second call throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.dataScroller = null;
    target.dataContainer = null;
    target.profileDetails = null;
    target.driversCount = null;
    target.globalList = null;
    target.statusContainer = null;
    target.statusProgress = null;
    target.statusText = null;

    // Listeners are removed so the released views hold no reference back to the fragment.
    pointsLegendView.setOnClickListener(null);
    pointsLegendView = null;
    reportIncidentView.setOnClickListener(null);
    reportIncidentView = null;

    // The superclass clears its own bindings last, after this class's fields.
    super.unbind();
  }
}
