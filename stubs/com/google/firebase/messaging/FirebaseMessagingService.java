// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, not served):
// the Service that receives push messages and new registration tokens. With no FCM connection
// here nothing is delivered to it unless a caller passes a message in.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
