/*
 * Fills the icon, title and time fields of a FeaturedLocationView from views found in source, each
 * required and checked against its expected type, and clears them again in unbind.
 */
package com.jalteren.android.app.search.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FeaturedLocationView_ViewBinding implements Unbinder {
  public FeaturedLocationView target;

  @UiThread
  public FeaturedLocationView_ViewBinding(FeaturedLocationView target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, jalteren.android.ui.R.id.units, "field 'time'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeaturedLocationView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind fail at the check above with
    // IllegalStateException.
    this.target = null;

    target.icon = null;
    target.title = null;
    target.time = null;
  }
}
