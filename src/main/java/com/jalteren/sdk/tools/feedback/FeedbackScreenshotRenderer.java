/*
 * Exposes a screenshot renderer built from an Activity that takes a GL surface bitmap and a ready
 * listener; each method body is empty.
 */
package com.jalteren.sdk.tools.feedback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;

public class FeedbackScreenshotRenderer {
  public interface ScreenshotReadyListener {
  }

  public FeedbackScreenshotRenderer(Activity activity) {

  }

  public void setGlSurface(Bitmap glSurface, Point size) {
    // nothing
  }

  public void render(ScreenshotReadyListener listener) {
  }
}
