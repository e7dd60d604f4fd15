/*
 * Looks up the header row's name text, icon and action icon in the source view and assigns them to
 * the target holder's fields; unbind nulls them again.
 */
package com.jalteren.android.app.places.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class HeaderPlaceModelViewHolder_ViewBinding implements Unbinder {
  public HeaderPlaceModelViewHolder target;

  public HeaderPlaceModelViewHolder_ViewBinding(HeaderPlaceModelViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the view is missing or has another type, naming the field in the
    // message.
    target.header = Utils.findRequiredViewAsType(source, R.id.name, "field 'header'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, butterknife.R.id.icon, "field 'icon'", ImageView.class);
    target.actionIcon = Utils.findRequiredViewAsType(source, R.id.action_icon, "field 'actionIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    HeaderPlaceModelViewHolder target = this.target;
    // A second unbind fails, since the first one clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.icon = null;
    target.actionIcon = null;
  }
}
