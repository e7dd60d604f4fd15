/*
 * Binds the optional toolbar of an AppDialogFragment from its inflated view and nulls it on
 * unbind. Because the lookup is optional, a layout without the toolbar id leaves the field null
 * instead of failing.
 */
package com.jalteren.android.app.ui.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class AppDialogFragment_ViewBinding implements Unbinder {
  public AppDialogFragment target;

  @UiThread
  public AppDialogFragment_ViewBinding(AppDialogFragment target, View source) {
    this.target = target;

    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppDialogFragment target = this.target;
    // The target is nulled first, so a second unbind call throws rather than clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
