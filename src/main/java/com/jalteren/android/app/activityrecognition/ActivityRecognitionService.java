/*
 * Receives activity recognition results delivered as intents, keeps only the most probable
 * activity, and rebroadcasts it inside the app through LocalBroadcastManager under a fixed action
 * and extra key, which ActivityRecognitionSource listens for.
 */
package com.jalteren.android.app.activityrecognition;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityRecognitionService extends IntentService {
    public static final Logger logger = LoggerFactory.getLogger(ActivityRecognitionService.class);

    public ActivityRecognitionService() {
        super("ActivityRecognitionIntentService");
        // With redelivery the system restarts the service with the same intent if the process dies
        // before onHandleIntent finishes.
        setIntentRedelivery(true);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Intents that carry no recognition result are dropped, so nothing is broadcast for them.
        if (!ActivityRecognitionResult.hasResult(intent)) {
            logger.trace("No result");
            return;
        }
        DetectedActivity mostProbableActivity = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity();
        logger.trace("Detected activity: {}", mostProbableActivity);
        Intent activityIntent = new Intent("jalteren_activity_recognition_broadcast_action");
        activityIntent.putExtra("jalteren_activity_recognition_broadcast_extra", mostProbableActivity);
        LocalBroadcastManager.getInstance(this).sendBroadcast(activityIntent);
    }
}
