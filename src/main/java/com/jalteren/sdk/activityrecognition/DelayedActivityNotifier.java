/*
 * Runnable queued by ActivityRecognitionController for a confident STILL; when it runs, it
 * notifies listeners with code 32.
 */
package com.jalteren.sdk.activityrecognition;

public class DelayedActivityNotifier implements Runnable {
  public final ActivityRecognitionController controller;

  public DelayedActivityNotifier(ActivityRecognitionController controller) {
    this.controller = controller;
  }

  @Override
  public void run() {
    this.controller.notifyListeners(32);
  }
}
