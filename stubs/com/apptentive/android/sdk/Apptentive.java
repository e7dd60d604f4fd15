// Stand-in for the Apptentive Android SDK 1.x (com.apptentive:apptentive-android, not served):
// sessions, custom device data and engagement. Interactions are configured on Apptentive's
// server, which is not reachable here, so engage() records the event and finds none to show.
package com.apptentive.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.apptentive.android.sdk.model.CodePointStore;
import com.apptentive.android.sdk.model.Event;
import com.apptentive.android.sdk.model.EventManager;
import com.apptentive.android.sdk.module.engagement.EngagementModule;
import com.apptentive.android.sdk.module.engagement.interaction.InteractionManager;
import com.apptentive.android.sdk.module.engagement.interaction.model.Interaction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Apptentive {

    private static final Map<String, String> CUSTOM_DEVICE_DATA = new HashMap<String, String>();
    private static int runningActivities;

    public static synchronized void onStart(Activity activity) {
        if (runningActivities++ == 0) {
            EventManager.sendEvent(activity.getApplicationContext(), new Event("app#launch", null));
        }
    }

    public static synchronized void onStop(Activity activity) {
        if (runningActivities > 0 && --runningActivities == 0) {
            EventManager.sendEvent(activity.getApplicationContext(), new Event("app#exit", null));
        }
    }

    public static synchronized void addCustomDeviceData(Context context, String key, String value) {
        CUSTOM_DEVICE_DATA.put(key, value);
        Log.d("Apptentive", "custom device data " + key + " = " + value);
    }

    /** Records the event and launches the first interaction configured for it; false if none. */
    public static synchronized boolean engage(Activity activity, String eventName) {
        String eventLabel = EngagementModule.generateEventLabel("local", "app", eventName);
        CodePointStore.storeCodePointForCurrentAppVersion(activity.getApplicationContext(), eventLabel);
        EventManager.sendEvent(activity.getApplicationContext(), new Event(eventLabel, null));
        List<Interaction> interactions = InteractionManager.loadInteractions(activity).getInteractionList(eventLabel);
        if (interactions.isEmpty()) {
            return false;
        }
        Interaction interaction = interactions.get(0);
        CodePointStore.storeInteractionForCurrentAppVersion(activity, interaction.getId());
        return EngagementModule.launchInteraction(activity, interaction);
    }
}
