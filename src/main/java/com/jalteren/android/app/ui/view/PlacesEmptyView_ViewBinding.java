/*
 * Connects the four child views of a PlacesEmptyView to its public fields by resource id, and
 * nulls them again on unbind.
 */
package com.jalteren.android.app.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class PlacesEmptyView_ViewBinding implements Unbinder {
  public PlacesEmptyView target;

  @UiThread
  public PlacesEmptyView_ViewBinding(PlacesEmptyView target, View source) {
    this.target = target;

    // A required lookup throws if the id is absent or the view has the wrong type. The quoted
    // field name is only used in that error message.
    target.image = Utils.findRequiredViewAsType(source, R.id.empty_place_image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    target.prompt = Utils.findRequiredViewAsType(source, R.id.prompt, "field 'prompt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlacesEmptyView target = this.target;
    // unbind works once per binding: the first call nulls target, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are cleared, so this binding keeps no reference to
    // the view afterwards.
    this.target = null;

    target.image = null;
    target.title = null;
    target.subtitle = null;
    target.prompt = null;
  }
}
