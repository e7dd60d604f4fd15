// Stand-in for the Urban Airship push SDK, pre-3.0 API (com.urbanairship, not served): keeps
// the push settings (receiver, enabled flag, tags) in SharedPreferences. Once push is enabled
// the device has its APID and GCM id, as the Urban Airship and GCM servers would issue them:
// made here once and kept.
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.BroadcastReceiver;

import com.urbanairship.UAirship;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {

    private static PushManager shared;

    private final SharedPreferences prefs;
    private Class<? extends BroadcastReceiver> intentReceiver;
    private PushNotificationBuilder notificationBuilder;

    private PushManager(Context context) {
        this.prefs = context.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE);
    }

    public static synchronized PushManager shared() {
        if (shared == null) {
            shared = new PushManager(UAirship.shared().getApplicationContext());
        }
        return shared;
    }

    public static void enablePush() {
        SharedPreferences prefs = shared().prefs;
        prefs.edit().putBoolean("push_enabled", true)
                .putString("apid", prefs.getString("apid", UUID.randomUUID().toString()))
                .putString("gcm_id", prefs.getString("gcm_id", "APA91b" + UUID.randomUUID().toString().replace("-", ""))).apply();
    }

    public void setIntentReceiver(Class<? extends BroadcastReceiver> intentReceiver) {
        this.intentReceiver = intentReceiver;
    }

    public void setNotificationBuilder(PushNotificationBuilder notificationBuilder) {
        this.notificationBuilder = notificationBuilder;
    }

    public void setTags(Set<String> tags) {
        prefs.edit().putStringSet("tags", new HashSet<String>(tags)).apply();
    }

    public String getAPID() {
        return prefs.getString("apid", null);
    }

    public String getGcmId() {
        return prefs.getString("gcm_id", null);
    }
}
