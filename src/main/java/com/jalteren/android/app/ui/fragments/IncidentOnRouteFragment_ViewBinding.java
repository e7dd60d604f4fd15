/*
 * Fills the fragment's three view fields by id from the inflated layout, failing at bind time if a
 * view is absent or has the wrong type. unbind nulls the same fields and may be called only once.
 */
package com.jalteren.android.app.ui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalteren.android.app.ui.view.AutoDismissProgress;
import com.jalteren.android.app.ui.view.IncidentOnRouteView;
import com.jalteren.android.app.ui.view.SwipeToDismissLayout;

import jalteren.android.ui.R;

public class IncidentOnRouteFragment_ViewBinding implements Unbinder {
  public IncidentOnRouteFragment target;

  public IncidentOnRouteFragment_ViewBinding(IncidentOnRouteFragment target, View source) {
    this.target = target;

    target.incidentOnRouteView = Utils.findRequiredViewAsType(source, R.id.drive_time_warning_view, "field 'incidentOnRouteView'", IncidentOnRouteView.class);
    target.swipeToDismissLayout = Utils.findRequiredViewAsType(source, R.id.swipe_to_dismiss_root, "field 'swipeToDismissLayout'", SwipeToDismissLayout.class);
    target.autoDismissProgress = Utils.findRequiredViewAsType(source, R.id.auto_dismiss_progress, "field 'autoDismissProgress'", AutoDismissProgress.class);
  }

  @Override
  public void unbind() {
    IncidentOnRouteFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the fragment's own null checks on these fields see the view as gone.
    target.incidentOnRouteView = null;
    target.swipeToDismissLayout = null;
    target.autoDismissProgress = null;
  }
}
