/*
 * Extends the dialog binding with the full-screen fragment's pager and indicator. The constructor
 * calls super first, so the base fields are bound before these two. Unbind clears these two before
 * delegating, so teardown runs in reverse order.
 */
package com.jalteren.android.app.ui.fragments;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.jalteren.sdk.ui.widget.IconPageIndicator;

import jalteren.android.ui.R;

public class MapItemFullScreenFragmentBase_ViewBinding extends AppDialogFragment_ViewBinding {
  public MapItemFullScreenFragmentBase target;

  @UiThread
  public MapItemFullScreenFragmentBase_ViewBinding(MapItemFullScreenFragmentBase target, View source) {
    super(target, source);

    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", IconPageIndicator.class);
  }

  @Override
  public void unbind() {
    // A repeated unbind throws here, before the base unbind is reached.
    MapItemFullScreenFragmentBase target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.indicator = null;

    super.unbind();
  }
}
