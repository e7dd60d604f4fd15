// Stand-in for the Apptentive Android SDK 1.x (com.apptentive:apptentive-android, not served):
// event labels and the launch of interactions.
package com.apptentive.android.sdk.module.engagement;

import android.app.Activity;
import android.util.Log;

import com.apptentive.android.sdk.module.engagement.interaction.model.Interaction;

public class EngagementModule {

    /** vendor#interaction#eventName, with '%' and '#' in each part escaped. */
    public static String generateEventLabel(String vendor, String interaction, String eventName) {
        return escape(vendor) + "#" + escape(interaction) + "#" + escape(eventName);
    }

    /** Interactions are screens of the Apptentive SDK, which is not here: the launch is logged. */
    public static boolean launchInteraction(Activity activity, Interaction interaction) {
        Log.i("Apptentive", "interaction " + interaction.getType() + " " + interaction.getId() + " cannot be shown");
        return false;
    }

    private static String escape(String part) {
        return part.replace("%", "%25").replace("#", "%23");
    }
}
