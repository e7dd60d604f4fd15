/*
 * Binds the pager and the auto-dismiss progress view onto the short-card fragment's fields and
 * nulls them on unbind.
 */
package com.jalteren.android.app.ui.fragments;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalteren.android.app.ui.view.AutoDismissProgress;

import jalteren.android.ui.R;

public class ShortCardMapItemDetailsFragmentBase_ViewBinding implements Unbinder {
  public ShortCardMapItemDetailsFragmentBase target;

  /**
   * Uses the raw type, so it fits any type arguments of the generic base. Each lookup throws if
   * its id is missing or its view has the wrong type.
   */
  public ShortCardMapItemDetailsFragmentBase_ViewBinding(ShortCardMapItemDetailsFragmentBase target,
      View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.autoDismissProgress = Utils.findRequiredViewAsType(source, R.id.auto_dismiss_progress, "field 'autoDismissProgress'", AutoDismissProgress.class);
  }

  @Override
  public void unbind() {
    ShortCardMapItemDetailsFragmentBase target = this.target;
    // A second unbind fails here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.autoDismissProgress = null;
  }
}
