/*
 * Handles recognition results delivered to this service, takes the most probable DetectedActivity
 * and rebroadcasts it within the process. Intents that are null or carry no result are ignored.
 */
package com.jalteren.sdk.activityrecognition;

import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.jalteren.sdk.base.BaseSecureService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class ActivityRecognitionService extends BaseSecureService {

  @Override
  public void onHandleWork(final Intent intent) {
    if (intent == null) {
      return;
    }

    if (!ActivityRecognitionResult.hasResult(intent)) {
      return;
    }

    final ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
    final DetectedActivity detectedActivity = result.getMostProbableActivity();

    //send to activity controller
    final Intent _intent = new Intent("activity_recognition_broadcast_action");
    _intent.putExtra("activity_recognition_broadcast_extra", detectedActivity);
    LocalBroadcastManager.getInstance(this).sendBroadcast(_intent);
  }
}
