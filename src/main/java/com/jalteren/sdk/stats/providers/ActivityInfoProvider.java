/*
 * Turns activity-recognition updates into snapshot values. start registers an inner capture object
 * with the controller from JalterenCore. The capture turns each activity flag into an activity
 * code and a stationary flag, and snapshot copies both ints into act and stl. stop only removes
 * the listener, so later snapshots keep reporting the last values.
 */
package com.jalteren.sdk.stats.providers;

import android.content.Context;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.activityrecognition.ActivityRecognitionController;
import com.jalteren.sdk.telephony.CallStateTracker;
import com.jalteren.sdk.telephony.CellStats;
import com.jalteren.sdk.telephony.ConnectivityMonitor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityInfoProvider extends StatsProvider {

  public static final Logger logger = LoggerFactory.getLogger(ActivityInfoProvider.class);
  public ActivityInfoCapture capture;

  public ActivityInfoProvider(final Context context, final ConnectivityMonitor telephony,
                              final CallStateTracker phone) {
    super(context, telephony, phone);
    // One capture per provider, reused across every start and stop, so its values survive a
    // restart.
    capture = new ActivityInfoCapture();
  }

  @Override
  public void start() {
    final ActivityRecognitionController activityRecognition = JalterenCore.getActivityRecognition();
    if (activityRecognition != null) {
      activityRecognition.addActivityChangeListener(capture);
      // The capture is also handed to the controller directly, and stop does not undo this.
      activityRecognition.setActivityInfoCapture(capture);
    }
  }

  @Override
  public void stop() {
    final ActivityRecognitionController activityRecognition = JalterenCore.getActivityRecognition();
    if (activityRecognition != null) {
      activityRecognition.removeActivityChangeListener(capture);
    }
  }

  @Override
  public void snapshot(final CellStats stats) {
    // Before any update this reports act 255 and stl 1.
    final int val = capture.getLastActivity();
    final int isStalled = capture.isStationary();
    stats.put("act", val);
    stats.put("stl", isStalled);
  }

  public class ActivityInfoCapture implements ActivityRecognitionController.ActivityChangeListener {

    /**
     * Starts at 255 before any update, and an unmapped flag such as 8 gives 8 + 255 = 263 with
     * stationary set to 0.
     */
    public int lastActivity = 255;
    public int stationary = 1;

    public int getLastActivity() {
      return lastActivity;
    }

    public int isStationary() {
      return stationary;
    }

    // Maps activity flags to reported codes; 64 is ignored, unmapped values are offset by 255
    @Override
    public void onActivityChanged(int activity) {
      switch (activity) {
        case 1:
          stationary = 0;
          lastActivity = 1;
          break;
        case 2:
          stationary = 0;
          lastActivity = 3;
          break;
        case 4:
        case 16:
          stationary = 0;
          lastActivity = 2;
          break;
        case 32:
          lastActivity = 0;
          stationary = 1;
          break;
        // Flag 64 leaves both the activity code and the stationary flag unchanged.
        case 64:
          logger.debug("Tilting activity type from ARS");
          break;
        default:
          stationary = 0;
          lastActivity = activity + 255;
          break;
      }
    }
  }
}
