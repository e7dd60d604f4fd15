/*
 * Binds the optional details scroll view of a DriveTimeAlertViewBase and nulls it on unbind. The
 * optional lookup leaves the field null when the layout has no such view instead of failing.
 */
package com.jalteren.android.app.ui.view;

import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class DriveTimeAlertViewBase_ViewBinding implements Unbinder {
  public DriveTimeAlertViewBase target;

  public DriveTimeAlertViewBase_ViewBinding(DriveTimeAlertViewBase target, View source) {
    this.target = target;

    target.detailsScrollView = Utils.findOptionalViewAsType(source, R.id.details_scroll_view, "field 'detailsScrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    DriveTimeAlertViewBase target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a repeated unbind throw.
    this.target = null;

    target.detailsScrollView = null;
  }
}
