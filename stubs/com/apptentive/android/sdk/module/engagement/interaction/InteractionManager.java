// Stand-in for the Apptentive Android SDK 1.x (com.apptentive:apptentive-android, not served):
// the interactions downloaded from Apptentive's server; none can be downloaded here.
package com.apptentive.android.sdk.module.engagement.interaction;

import android.content.Context;

import com.apptentive.android.sdk.module.engagement.interaction.model.Interactions;

public class InteractionManager {

    public static Interactions loadInteractions(Context context) {
        return new Interactions();
    }
}
