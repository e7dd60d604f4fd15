/*
 * Connects an AppDrawerFragment to its inflated layout. It assigns accountNameView and attaches
 * debouncing click listeners that call onRateUsClick and onFeedbackClick. Each required view is
 * looked up and fails if it is missing. unbind, reached through the fragment's Unbinder in
 * onDestroyView, detaches the listeners and drops every reference; a second call throws
 * IllegalStateException.
 */
package com.jalteren.android.app.ui.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

@SuppressWarnings("unchecked")
public final class AppDrawerFragment_ViewBinding implements Unbinder {
  public AppDrawerFragment target;

  /**
   * These views are kept so unbind can remove their click listeners.
   */
  public View rateUsView;

  public View feedbackView;

  @UiThread
  public AppDrawerFragment_ViewBinding(AppDrawerFragment target, View source) {
    this.target = target;

    // findRequiredView throws if the id is absent; the description string names the field or
    // method in that error.
    target.accountNameView = Utils.findRequiredView(source, R.id.account_name, "field 'accountNameView'");
    View view;
    view = Utils.findRequiredView(source, R.id.preference_rate_us, "method 'onRateUsClick'");
    rateUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRateUsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.preference_feedback, "method 'onFeedbackClick'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFeedbackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AppDrawerFragment target = this.target;
    // Setting target to null first makes this guard reject any repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accountNameView = null;

    this.rateUsView.setOnClickListener(null);
    this.rateUsView = null;
    this.feedbackView.setOnClickListener(null);
    this.feedbackView = null;
  }
}
