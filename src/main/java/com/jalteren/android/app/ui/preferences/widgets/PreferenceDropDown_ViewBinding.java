/*
 * Finds the icon, title and subtitle views inside a PreferenceDropDown and stores them on its
 * fields. unbind nulls them again.
 */
package com.jalteren.android.app.ui.preferences.widgets;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Implements Unbinder directly, with no base binding to chain to.
 */
public class PreferenceDropDown_ViewBinding implements Unbinder {
  public PreferenceDropDown target;

  public PreferenceDropDown_ViewBinding(PreferenceDropDown target, View source) {
    this.target = target;

    // Each lookup throws if the inflated layout lacks the id or the view has a different type.
    target.icon = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, jalteren.android.ui.R.id.subtitle, "field 'subtitle'", TextView.class);
  }

  @Override
  public void unbind() {
    PreferenceDropDown target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
    target.subtitle = null;
  }
}
