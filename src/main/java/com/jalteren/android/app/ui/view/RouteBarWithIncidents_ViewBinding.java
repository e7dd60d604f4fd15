/*
 * Connects the route bar child of a RouteBarWithIncidents to its rastaBar field, and nulls it on
 * unbind.
 */
package com.jalteren.android.app.ui.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class RouteBarWithIncidents_ViewBinding implements Unbinder {
  public RouteBarWithIncidents target;

  @UiThread
  public RouteBarWithIncidents_ViewBinding(RouteBarWithIncidents target, View source) {
    this.target = target;

    // The lookup throws if the id is missing; no type check is made, since the field is a plain
    // View.
    target.rastaBar = Utils.findRequiredView(source, R.id.route_rasta_view, "field 'rastaBar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RouteBarWithIncidents target = this.target;
    // Only the first unbind succeeds; later calls throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rastaBar = null;
  }
}
