/*
 * Fills an ErrorBarView's icon, text and button fields from the inflated error bar and clears them
 * again on unbind.
 */
package com.jalteren.android.app.places.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RoutablePlaceModelViewHolder$ErrorBarView_ViewBinding implements Unbinder {
  public RoutablePlaceModelViewHolder.ErrorBarView target;

  public RoutablePlaceModelViewHolder$ErrorBarView_ViewBinding(
      RoutablePlaceModelViewHolder.ErrorBarView target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    // Icon and text ids come from the library's R and the button id from the app's R, so the
    // inflated layout must contain all three.
    target.button = Utils.findRequiredViewAsType(source, jalteren.android.ui.R.id.button, "field 'button'", TextView.class);
  }

  @Override
  public void unbind() {
    RoutablePlaceModelViewHolder.ErrorBarView target = this.target;
    // Unbinding twice throws, because the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.text = null;
    target.button = null;
  }
}
