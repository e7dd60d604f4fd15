// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid, not served): the id of
// this app instance (made once per process) and its FCM token, which only the FCM server can
// issue: with no server here there is none (null).
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return null;
    }
}
