/*
 * Connects a RouteInfoView to child views found under a source view: the constructor looks up six
 * views by id and stores them in the target's fields, checking the type of the five text views,
 * and unbind clears them again. Binding and unbinding must alternate, because unbind forgets the
 * target.
 */
package com.jalteren.android.app.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class RouteInfoView_ViewBinding implements Unbinder {
  private RouteInfoView target;

  public RouteInfoView_ViewBinding(RouteInfoView target, View source) {
    this.target = target;

    target.rastaBar = Utils.findRequiredView(source, R.id.route_rasta_view, "field 'rastaBar'");
    target.summary = Utils.findRequiredViewAsType(source, R.id.route_info, "field 'summary'", TextView.class);
    target.travelTime = Utils.findRequiredViewAsType(source, R.id.route_travel_time, "field 'travelTime'", TextView.class);
    target.arrivalTime = Utils.findRequiredViewAsType(source, R.id.route_arrive_time, "field 'arrivalTime'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.route_travel_distance, "field 'distance'", TextView.class);
    target.bestRouteShown = Utils.findRequiredViewAsType(source, R.id.best_route, "field 'bestRouteShown'", TextView.class);
  }

  @Override
  public void unbind() {
    RouteInfoView target = this.target;
    // Clearing the target makes unbind one-shot, so a repeated call reaches this check and throws
    // instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rastaBar = null;
    target.summary = null;
    target.travelTime = null;
    target.arrivalTime = null;
    target.distance = null;
    target.bestRouteShown = null;
  }
}
