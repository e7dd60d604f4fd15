/*
 * Looks up six views of the map item detail fragment in an inflated layout, assigns them to the
 * fragment's fields, and clears them again on unbind. All lookups happen in the constructor, so a
 * layout missing any of the ids fails as soon as the binding is built. Unbind can run only once,
 * because it nulls the held target first.
 */
package com.jalteren.android.app.ui.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalteren.android.app.ui.view.AutoDismissProgress;
import com.jalteren.android.app.ui.view.SwipeToDismissLayout;
import com.jalteren.sdk.ui.widget.IconPageIndicator;

import jalteren.android.ui.R;

public class MapItemDetailsFragmentBase_ViewBinding implements Unbinder {
  public MapItemDetailsFragmentBase target;

  @UiThread
  public MapItemDetailsFragmentBase_ViewBinding(MapItemDetailsFragmentBase target, View source) {
    this.target = target;

    // findRequiredViewAsType both finds and casts, so a missing id or a view of another class
    // throws, with the quoted field name in the message.
    target.swipeToDismissLayout = Utils.findRequiredViewAsType(source, R.id.swipe_to_dismiss_root, "field 'swipeToDismissLayout'", SwipeToDismissLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", IconPageIndicator.class);
    target.autoDismissProgress = Utils.findRequiredViewAsType(source, R.id.auto_dismiss_progress, "field 'autoDismissProgress'", AutoDismissProgress.class);
    // anchor and backdrop are plain Views, so only their presence is checked.
    target.anchor = Utils.findRequiredView(source, R.id.anchor, "field 'anchor'");
    target.backdrop = Utils.findRequiredView(source, R.id.backdrop, "field 'backdrop'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is nulled before the fragment fields are
    // cleared, so a second call trips the guard instead of touching the fragment.
    MapItemDetailsFragmentBase target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeToDismissLayout = null;
    target.viewPager = null;
    target.indicator = null;
    target.autoDismissProgress = null;
    target.anchor = null;
    target.backdrop = null;
  }
}
