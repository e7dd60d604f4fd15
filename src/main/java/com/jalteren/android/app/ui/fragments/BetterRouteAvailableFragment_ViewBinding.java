/*
 * Binds the three views that BetterRouteAvailableFragment uses by id at construction, failing if
 * any is missing or of another type. unbind nulls those fields again and may be called only once.
 */
package com.jalteren.android.app.ui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalteren.android.app.ui.view.AutoDismissProgress;
import com.jalteren.android.app.ui.view.BetterRouteAvailableView;
import com.jalteren.android.app.ui.view.SwipeToDismissLayout;

import jalteren.android.ui.R;

public class BetterRouteAvailableFragment_ViewBinding implements Unbinder {
  public BetterRouteAvailableFragment target;

  public BetterRouteAvailableFragment_ViewBinding(BetterRouteAvailableFragment target, View source) {
    this.target = target;

    target.swipeToDismissLayout = Utils.findRequiredViewAsType(source, R.id.swipe_to_dismiss_root, "field 'swipeToDismissLayout'", SwipeToDismissLayout.class);
    target.autoDismissProgress = Utils.findRequiredViewAsType(source, R.id.auto_dismiss_progress, "field 'autoDismissProgress'", AutoDismissProgress.class);
    target.betterRouteView = Utils.findRequiredViewAsType(source, R.id.better_route_available_view, "field 'betterRouteView'", BetterRouteAvailableView.class);
  }

  @Override
  public void unbind() {
    BetterRouteAvailableFragment target = this.target;
    // A second unbind throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeToDismissLayout = null;
    target.autoDismissProgress = null;
    target.betterRouteView = null;
  }
}
