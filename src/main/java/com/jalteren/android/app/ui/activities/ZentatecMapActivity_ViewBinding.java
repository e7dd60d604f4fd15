/*
 * Binds an activity's map holder and placeholder background from a view tree, and nulls them again
 * on unbind. Both lookups are required, so a layout that lacks either id makes the constructor
 * throw.
 */
package com.jalteren.android.app.ui.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zentatec.ngx.map.SKMapViewHolder;

import jalteren.android.ui.R;

public class ZentatecMapActivity_ViewBinding implements Unbinder {
  public ZentatecMapActivity target;

  @UiThread
  public ZentatecMapActivity_ViewBinding(ZentatecMapActivity target, View source) {
    this.target = target;

    target.mapViewHolder = Utils.findRequiredViewAsType(source, R.id.zentatec_map, "field 'mapViewHolder'", SKMapViewHolder.class);
    target.mapBackground = Utils.findRequiredView(source, R.id.map_background, "field 'mapBackground'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ZentatecMapActivity target = this.target;
    // The target is nulled before the fields, so a second unbind call throws instead of acting
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapViewHolder = null;
    target.mapBackground = null;
  }
}
