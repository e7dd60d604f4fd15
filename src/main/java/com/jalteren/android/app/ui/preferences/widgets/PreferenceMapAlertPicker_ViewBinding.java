/*
 * Binds the picker row's icon, title and subtitle from its inflated layout into the target's
 * fields. unbind clears them once; a second call throws because the target reference is already
 * null.
 */
package com.jalteren.android.app.ui.preferences.widgets;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PreferenceMapAlertPicker_ViewBinding implements Unbinder {
  public PreferenceMapAlertPicker target;

  public PreferenceMapAlertPicker_ViewBinding(PreferenceMapAlertPicker target, View source) {
    this.target = target;

    // Each lookup fails if the id is absent from source or the view has another class, naming the
    // field in the error.
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'subtitle'", TextView.class);
  }

  @Override
  public void unbind() {
    PreferenceMapAlertPicker target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
    target.subtitle = null;
  }
}
