/*
 * Offers a chained API for a feedback tool: task registration, display info, badge toggles and a
 * screen capture listener. Every body shown is empty, and the fluent methods return the same
 * instance so calls chain, e.g. new Feedback(ctx).includeAll().showAs(info).
 */
package com.jalteren.sdk.tools.feedback;

import android.content.Context;

import com.jalteren.sdk.Func;

public final class Feedback {
  public static final class UiDisplayInfo {
    public UiDisplayInfo(Context context) {
    }

    public UiDisplayInfo withIcon(int resId) {
      return this;
    }
  }

  public Feedback(Context context) {
  }

  public void registerTask(String taskName, Func<String> task) {
  }

  public void unregisterTask(String taskName) {
  }

  public Feedback showAs(UiDisplayInfo displayInfo) {
    return this;
  }

  public Feedback includeAll() {
    return this;
  }

  public void hideBadge() {
  }

  public void showBadge() {
  }

  public void setScreenCaptureListener(FeedbackScreenCaptureListener listener) {
  }
}
