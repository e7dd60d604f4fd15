/*
 * Receives Firebase Cloud Messaging pushes, takes the text under the "default" data key, and posts
 * it as a system notification built by PushNotificationFactory. On Android O and later, it first
 * creates a high-importance channel, because notifications there need one. When Firebase issues a
 * new token, it schedules a token sync through PushTokenSyncTask, but only once the SDK reports
 * that it is initialized.
 */
package com.jalteren.android.app.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import app.push.notify.PushNotificationFactory;
import com.jalteren.sdk.JalterenCore;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FcmListenerService extends FirebaseMessagingService {
    public static final Logger log = LoggerFactory.getLogger(FcmListenerService.class);

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Stays null when the message has no data map, and the factory is then given null.
        String alertText = null;
        final Map<String, String> data = message.getData();
        if (data != null) {
            alertText = data.get("default");
        }

        log.trace("Received push message from \"{}\" with alert: {}", message.getFrom(), alertText);
        final PushNotificationFactory factory = new PushNotificationFactory(alertText);
        final Notification notification = factory.buildNotification(this);
        // If the factory returns no notification, the message is dropped silently.
        if (notification == null) {
            return;
        }
        final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The long millisecond time is cut to its low 32 bits. Two messages in the same
        // millisecond share an id, so the second replaces the first.
        int id = (int) System.currentTimeMillis();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("jalteren_traffic_notifications",
                    "Jalteren Traffic notifications", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
        manager.notify(id, notification);
    }

    // Called with the refreshed push token
    @Override
    public void onNewToken(String token) {
        log.warn("Push token refreshed");
        syncPushTokenIfReady();
    }

    public final void syncPushTokenIfReady() {
        // Before initialization the new token is not scheduled for sync here.
        if (!JalterenCore.isInitialized()) {
            return;
        }
        PushTokenSyncTask.syncPushToken(this);
    }
}
