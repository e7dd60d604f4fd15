/*
 * ButterKnife binder for DSOnRouteFragment. The constructor looks up each required view by id in
 * the inflated root and assigns it to the matching fragment field. findRequiredViewAsType throws
 * when an id is absent or has the wrong type, so the layout must contain all eight views. unbind
 * nulls those fields and forgets the fragment, so a second call throws. The fragment keeps this
 * object as its unbinder and calls unbind in onDestroyView.
 */
package com.jalteren.android.app.ui.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalteren.android.app.ui.view.AutoDismissProgress;
import com.jalteren.android.app.ui.view.IncidentDetailsButtonBar;
import com.jalteren.android.app.ui.view.SwipeToDismissLayout;

import jalteren.android.ui.R;

public class DSOnRouteFragment_ViewBinding implements Unbinder {
  public DSOnRouteFragment fragment;

  public DSOnRouteFragment_ViewBinding(DSOnRouteFragment fragment, View source) {
    this.fragment = fragment;
    fragment.swipeToDismissLayout = Utils.findRequiredViewAsType(source, R.id.swipe_to_dismiss_root, "field 'swipeToDismissLayout'", SwipeToDismissLayout.class);
    fragment.autoDismissProgress = Utils.findRequiredViewAsType(source, R.id.auto_dismiss_progress, "field 'autoDismissProgress'", AutoDismissProgress.class);
    fragment.driveTimeView = Utils.findRequiredViewAsType(source, R.id.drive_time_warning_view, "field 'driveTimeView'", RelativeLayout.class);
    fragment.warningTitle = Utils.findRequiredViewAsType(source, R.id.warning_title, "field 'warningTitle'", TextView.class);
    fragment.warningDistance = Utils.findRequiredViewAsType(source, R.id.warning_distance, "field 'warningDistance'", TextView.class);
    fragment.warningDescription = Utils.findRequiredViewAsType(source, R.id.warning_description, "field 'warningDescription'", TextView.class);
    fragment.warningReportedTime = Utils.findRequiredViewAsType(source, R.id.warning_reported_time, "field 'warningReportedTime'", TextView.class);
    fragment.buttonBar = Utils.findRequiredViewAsType(source, R.id.button_bar, "field 'buttonBar'", IncidentDetailsButtonBar.class);
  }

  @Override
  public void unbind() {
    DSOnRouteFragment target = this.fragment;
    // Guards against a double unbind. The field is cleared right after, so only the first call
    // reaches the nulling below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    target.swipeToDismissLayout = null;
    target.autoDismissProgress = null;
    target.driveTimeView = null;
    target.warningTitle = null;
    target.warningDistance = null;
    target.warningDescription = null;
    target.warningReportedTime = null;
    target.buttonBar = null;
  }
}
