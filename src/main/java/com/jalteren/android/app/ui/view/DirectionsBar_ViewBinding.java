/*
 * Binds the icon, text and distance views of a DirectionsBar by id and nulls them on unbind. All
 * three lookups are required, so a layout lacking any of them fails at bind time.
 */
package com.jalteren.android.app.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class DirectionsBar_ViewBinding implements Unbinder {
  public DirectionsBar target;

  public DirectionsBar_ViewBinding(DirectionsBar target, View source) {
    this.target = target;

    target.adviceIcon = Utils.findRequiredViewAsType(source, R.id.advice_icon, "field 'adviceIcon'", ImageView.class);
    target.adviceText = Utils.findRequiredViewAsType(source, R.id.advice_text, "field 'adviceText'", TextView.class);
    target.adviceDistance = Utils.findRequiredViewAsType(source, R.id.advice_distance, "field 'adviceDistance'", TextView.class);
  }

  @Override
  public void unbind() {
    DirectionsBar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Releasing the target first makes a second unbind throw the "already cleared" error.
    this.target = null;

    target.adviceIcon = null;
    target.adviceText = null;
    target.adviceDistance = null;
  }
}
