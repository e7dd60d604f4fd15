/*
 * Connects a FeaturedLocationSection to views inside source: it fills moreLink and
 * horizontalSeparator and sends moreLink clicks to onMoreClick through a debouncing listener.
 * unbind undoes this once, and a second call throws.
 */
package com.jalteren.android.app.search.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class FeaturedLocationSection_ViewBinding implements Unbinder {
  public FeaturedLocationSection target;

  public View view;

  @UiThread
  public FeaturedLocationSection_ViewBinding(FeaturedLocationSection target, View source) {
    this.target = target;

    View view;
    // Fails when source has no view with this id; the message names the field and the method.
    view = Utils.findRequiredView(source, R.id.moreLink, "field 'moreLink' and method 'onMoreClick'");
    target.moreLink = Utils.castView(view, R.id.moreLink, "field 'moreLink'", TextView.class);
    // Kept so unbind can detach the click listener after target's fields are cleared.
    this.view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreClick();
      }
    });
    target.horizontalSeparator = Utils.findRequiredView(source, R.id.horizontalSeparator, "field 'horizontalSeparator'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FeaturedLocationSection target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail.
    this.target = null;

    target.moreLink = null;
    target.horizontalSeparator = null;

    view.setOnClickListener(null);
    view = null;
  }
}
