/*
 * Connects LeaderboardProfileDetails to its inflated children. The constructor, reached through
 * ButterKnife.bind in initView, looks up each required view by id, stores it in the matching
 * field, routes clicks on the name and chart to onProfileClick and clicks on the link to
 * onLinkClick, and reads chartSize and animationDelay from resources. unbind reverses this by
 * nulling the fields and removing the listeners; calling it a second time throws.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class LeaderboardProfileDetails_ViewBinding implements Unbinder {
  private LeaderboardProfileDetails target;

  /**
   * Kept so unbind can remove listeners after the target's fields have been nulled.
   */
  private View nameView;

  private View chartView;

  private View linkView;

  public LeaderboardProfileDetails_ViewBinding(final LeaderboardProfileDetails target,
      View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout; the description names the field and method in
    // the error message.
    view = Utils.findRequiredView(source, R.id.leaderboard_stats_user_profile, "field 'name' and method 'onProfileClick'");
    // Fails if the found view is not a TextView.
    target.name = Utils.castView(view, R.id.leaderboard_stats_user_profile, "field 'name'", TextView.class);
    nameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onProfileClick();
      }
    });
    // The chart shares onProfileClick with the name, so tapping either runs the same handler.
    view = Utils.findRequiredView(source, R.id.leaderboard_stats_user_activity, "field 'chart' and method 'onProfileClick'");
    target.chart = Utils.castView(view, R.id.leaderboard_stats_user_activity, "field 'chart'", LeaderboardAvatar.class);
    chartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onProfileClick();
      }
    });
    target.score = Utils.findRequiredViewAsType(source, R.id.leaderboard_stats_user_score, "field 'score'", TextView.class);
    target.scoreLabel = Utils.findRequiredViewAsType(source, R.id.leaderboard_stats_user_score_label, "field 'scoreLabel'", TextView.class);
    target.summary = Utils.findRequiredViewAsType(source, R.id.leaderboard_stats_user_activity_summary, "field 'summary'", TextView.class);
    target.summaryLabel = Utils.findRequiredViewAsType(source, R.id.leaderboard_stats_user_activity_summary_label, "field 'summaryLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.leaderboard_stats_chart_legend_link, "field 'link' and method 'onLinkClick'");
    target.link = view;
    linkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLinkClick();
      }
    });
    // Resource values come from the source view's context, the same values the annotations on the
    // target fields request.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.chartSize = res.getDimensionPixelSize(R.dimen.leaderboard_stats_user_activity_size);
    target.animationDelay = res.getInteger(android.R.integer.config_longAnimTime);
  }

  @Override
  public void unbind() {
    LeaderboardProfileDetails target = this.target;
    // Clearing the target first is what lets a repeated unbind be detected here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.chart = null;
    target.score = null;
    target.scoreLabel = null;
    target.summary = null;
    target.summaryLabel = null;
    target.link = null;

    // Listeners are removed through the kept references, because the target's fields were already
    // nulled above.
    nameView.setOnClickListener(null);
    nameView = null;
    chartView.setOnClickListener(null);
    chartView = null;
    linkView.setOnClickListener(null);
    linkView = null;
  }
}
