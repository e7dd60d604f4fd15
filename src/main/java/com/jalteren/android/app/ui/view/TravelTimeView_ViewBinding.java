/*
 * Connects a TravelTimeView to its bar view and time label found under a source view, and clears
 * both fields on unbind, which throws if called twice.
 */
package com.jalteren.android.app.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class TravelTimeView_ViewBinding implements Unbinder {
  private TravelTimeView target;

  public TravelTimeView_ViewBinding(TravelTimeView target, View source) {
    this.target = target;

    target.travelTimeBar = Utils.findRequiredView(source, R.id.travel_time_bar, "field 'travelTimeBar'");
    target.timeView = Utils.findRequiredViewAsType(source, R.id.time_view, "field 'timeView'", TextView.class);
  }

  @Override
  public void unbind() {
    TravelTimeView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.travelTimeBar = null;
    target.timeView = null;
  }
}
