/*
 * Connects the icon and label views of a ReportIncidentButton to its fields, and nulls them on
 * unbind.
 */
package com.jalteren.android.app.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ReportIncidentButton_ViewBinding implements Unbinder {
  public ReportIncidentButton target;

  @UiThread
  public ReportIncidentButton_ViewBinding(ReportIncidentButton target, View source) {
    this.target = target;

    // A required lookup throws if the id is missing or the view is not of the requested type.
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportIncidentButton target = this.target;
    // A second unbind throws, because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.text = null;
  }
}
